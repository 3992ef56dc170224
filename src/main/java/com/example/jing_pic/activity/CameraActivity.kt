/*
 * Hosts either the camera screen or a photo display screen in the post_fragment container, chosen
 * once in onCreate from the integer extra "from". A value of 10 adds CameraFragment, 11 adds
 * RecordFragment for the file in the "path" extra, and any other value closes the activity. Screen
 * width and density go into the shared RecordDefaults fields before any fragment is added.
 * Whenever RecordFragment is shown, from onCreate or from onActivityResult, a RecordShowTask runs
 * after the commit and passes it the file path.
 */
package com.example.jing_pic.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.camera.RecordDefaults
import app.ui.CameraDialogClickListener
import app.ui.DialogDismissListener
import com.example.jing_pic.R
import com.example.jing_pic.fragment.CameraFragment
import com.example.jing_pic.fragment.ErrorFragment
import com.example.jing_pic.fragment.RecordFragment
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

class CameraActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {
    val permissionRequestCode = 101
    /**
     * Holds the mode onCreate picked, 10 or 11; it stays -1 when the extra is absent or unknown,
     * and the activity then finishes.
     */
    var fromMode=-1
    val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    )
    /**
     * Created only on first access of value; both buttons get listeners bound to this same dialog
     * instance, and the transparent window background leaves only the inflated layout drawn.
     */
    val audioPermissionDialog: Lazy<Dialog> = lazy {
        val dialog = Dialog(this@CameraActivity)
        val view = LayoutInflater.from(this@CameraActivity).inflate(R.layout.layout_for_audio_permission, null)
        //权限授权
        view.findViewById<ImageView>(R.id.permission_mic_btn).apply {
            setOnClickListener(
                    CameraDialogClickListener(
                            this@CameraActivity,
                            dialog
                    )
            )
        }

        //退出
        view.findViewById<ImageView>(R.id.permission_mic_close).apply {
            setOnClickListener(DialogDismissListener(dialog))
        }

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(view)
        return@lazy dialog

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        //初始化和修复
        // The shared RecordDefaults fields get the screen width and density before any fragment is
        // added, so the fragments created below can read them.
        RecordDefaults.screenWidth = resources.displayMetrics.widthPixels
        RecordDefaults.density = resources.displayMetrics.density

        //获取状态栏高度
        var resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var statusBarHeight = resources.getDimensionPixelSize(resourceId)

        //获取NavigationBar的高度
        resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        var navigationBarHeight = resources.getDimensionPixelSize(resourceId)

        //设置底部栏和系统边栏沉浸
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        var flag = (window.decorView.systemUiVisibility
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        window.decorView.systemUiVisibility = flag
        window.statusBarColor = Color.TRANSPARENT

        //切换录制摄像界面和显示界面
        val tag=intent.getIntExtra("from",-1)
        when (tag) {
            10 -> {
                fromMode=10
                supportFragmentManager.beginTransaction().apply {
                    replace(R.id.post_fragment,CameraFragment())
                    commit()
                }
            }
            11 -> {
                fromMode=11
                // A null path only shows the custom toast: no fragment is added and the activity
                // stays open.
                val path=intent.getStringExtra("path")
                if(path==null) {
                    Toast(this).apply {
                        view =
                            LayoutInflater.from(this@CameraActivity).inflate(R.layout.view_layout_toast, null, true)
                        view!!.findViewById<TextView>(R.id.tv_toast_content).text =
                            "路径获取错误"
                        // The y offset is a sixth of the screen height below centre, e.g. 320 px
                        // on a 1920 px tall display.
                        setGravity(Gravity.CENTER,0,resources.displayMetrics.heightPixels/6)
                        duration= Toast.LENGTH_SHORT
                    }.show()
                }else{
                    val f=RecordFragment()
                    supportFragmentManager.beginTransaction().apply {
                        replace(R.id.post_fragment,f)
                        // runOnCommit holds showPhoto back until the replace has been committed,
                        // so the fragment is already added when it gets the path.
                        runOnCommit(RecordShowTask(f, File(path)))
                        commit()
                    }
                }
            }
            else -> {
                Toast.makeText(this,"打开失败",Toast.LENGTH_SHORT).show()
                finish()
            }
        }

    }

    fun showErrorFragment() {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.post_fragment, ErrorFragment())
            commit()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }


    /**
     * Request code 102 turns the result URI's path part into a file; with no data, toString gives
     * the text "null", and the exists check decides whether a RecordFragment is shown as in mode
     * 11.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102) {
            val uri = data?.data?.path.toString()
            Log.i("TAA", "onActivityResult: $uri")
            val file = File(uri)
            if (file.exists()) {
                val f=RecordFragment()
                supportFragmentManager.beginTransaction().run {
                    replace(R.id.post_fragment, f)
                    runOnCommit(RecordShowTask(f,file))
                    commit()
                }
            }
        }
    }


    override fun onBackPressed() {
        // Every transaction here replaces post_fragment, so the first fragment in the manager's
        // list is taken as the shown one; a RecordFragment then handles back itself instead of the
        // default.
        val topFragment = supportFragmentManager.fragments.firstOrNull()
        if (topFragment is RecordFragment)
            topFragment.onBackPressed()
        else {
            super.onBackPressed()
        }
    }

    /**
     * Keeps the fragment and file until the transaction commits, then passes the file's path to
     * showPhoto.
     */
    class RecordShowTask(
        private val fragment: RecordFragment,
        private val file: File
    ) :
        Runnable {
        override fun run() {
            Log.i("提交流程界面", "show: 界面切换为RecordFragment")
            fragment.showPhoto(file.path)
        }
    }
}

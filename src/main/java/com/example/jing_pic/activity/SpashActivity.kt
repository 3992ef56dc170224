/*
 * Start screen that plays a Lottie animation picked by the display's aspect ratio and routes to
 * the camera or the album. toCamera opens CameraActivity with from=10 when read, write and camera
 * permissions are all granted, and otherwise shows a lazily built permission dialog. toAlbum
 * starts AlbumsActivity for request code 102, and a returned file that exists goes to
 * CameraActivity with from=11 and its path. Permission results pass through EasyPermissions to
 * onPermissionsGranted, which also opens camera mode once all three are granted.
 */
package com.example.jing_pic.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import app.network.ServerPaths
import app.ui.DialogDismissListener
import app.ui.SplashDialogClickListener
import com.airbnb.lottie.LottieAnimationView
import com.example.jing_pic.R
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

class SpashActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {
    val permissionRequestCode = 101
    val cameraPermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    /**
     * Built on first use by toCamera; both listeners get this same dialog.
     */
    private val cameraPermissionDialog by lazy {
        val dialog = Dialog(this@SpashActivity)
        val view = LayoutInflater.from(this@SpashActivity)
            .inflate(R.layout.layout_for_camera_permission, null)
        //权限授权
        view.findViewById<ImageView>(R.id.permission_ca_btn).apply {
            setOnClickListener(SplashDialogClickListener(this@SpashActivity, dialog))
        }

        //退出
        view.findViewById<ImageView>(R.id.permission_ca_close).apply {
            setOnClickListener(DialogDismissListener(dialog))
        }

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(view)
        return@lazy dialog

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spash)
        // The !! turns a null ServerPaths value into a NullPointerException that the catch prints,
        // so a missing path does not stop onCreate.
        try {
            Log.i("TAF", ServerPaths.picturePath!!)
            Log.i("TAF", ServerPaths.videoPath!!)
        }catch (e:Exception){
            e.printStackTrace()
        }
        val realMetrics = DisplayMetrics()
        // getRealMetrics covers the whole display including system bar areas, unlike
        // resources.displayMetrics.
        windowManager.defaultDisplay.getRealMetrics(realMetrics)
        //根据屏幕高宽比选择动画资源
        val ratio =realMetrics.heightPixels.toFloat()/realMetrics.widthPixels
        val lowVet=1.77f-ratio
        val highVet= 2.16f-ratio
        Log.d("TY","$ratio,$lowVet,$highVet")
        // With ratio r, lowVet is 1.77-r and highVet is 2.16-r, so lowVet is always about 0.39
        // below highVet and the test reduces to r > 1.77 picking the 1624 set. E.g. 1080x2340
        // gives r≈2.17 and the 1624 set; 1080x1920 gives r≈1.78, lowVet≈-0.008, also the 1624 set;
        // 1536x2048 gives r≈1.33 and the 1334 set.
        if(lowVet<0||highVet<0 ||lowVet>=highVet){
            findViewById<LottieAnimationView>(R.id.iv_pic).apply {
                imageAssetsFolder = "images_1624"
                setAnimation("data_1624.json")
            }
        }else {
            findViewById<LottieAnimationView>(R.id.iv_pic).apply {
                imageAssetsFolder = "images_1334"
                setAnimation("data_1334.json")
            }
        }
    }


    /**
     * The isAnimating check keeps a running animation from being started again; onStop below
     * pauses it while the screen is hidden.
     */
    override fun onStart() {
        super.onStart()
        if(!findViewById<LottieAnimationView>(R.id.iv_pic).isAnimating)
        findViewById<LottieAnimationView>(R.id.iv_pic).playAnimation()
    }

    override fun onStop() {
        super.onStop()
        if(findViewById<LottieAnimationView>(R.id.iv_pic).isAnimating)
            findViewById<LottieAnimationView>(R.id.iv_pic).pauseAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("首页 spashActivity", "onDestroy: 主页被销毁")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 102 is the request code toAlbum uses; a missing URI becomes the text "null", and only an
        // existing file is sent on to CameraActivity's mode 11 with its path.
        if (requestCode == 102) {
            val uri = data?.data?.path.toString()
            Log.i("TAA", "onActivityResult: $uri")
            val file = File(uri)
            if (file.exists()) {
                val intent = Intent(this@SpashActivity, CameraActivity::class.java)
                intent.putExtra("from", 11)
                intent.putExtra("path", file.path)
                startActivity(intent)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions reports this result back through onPermissionsGranted and
        // onPermissionsDenied of this activity.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // perms holds the permissions granted in this request, so CameraActivity opens only when
        // all three are among them.
        if (perms.containsAll(
                listOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
            )
        ) {
            val intent = Intent(this@SpashActivity, CameraActivity::class.java)
            intent.putExtra("from", 10)
            startActivity(intent)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.i("首页 spashActivity", "onNewIntent: ${intent!!.data.toString()}")

    }


    fun toCamera(view: View) {
        // If any of the three permissions is not granted the dialog is shown, and the isShowing
        // check keeps a second tap from showing it again; with all granted, CameraActivity opens
        // in mode 10.
        if (!cameraPermissions.all {
                ContextCompat.checkSelfPermission(
                    this@SpashActivity,
                    it
                ) == PackageManager.PERMISSION_GRANTED
            }
        ) {
            if (!cameraPermissionDialog.isShowing)
                cameraPermissionDialog.show()
        } else {
            val intent = Intent(this@SpashActivity, CameraActivity::class.java)
            intent.putExtra("from", 10)
            startActivity(intent)
        }
    }

    fun toHistory(view: View) {

    }

    /**
     * Request code 102 lets onActivityResult above pick up the chosen file.
     */
    fun toAlbum(view: View) {
        val intent = Intent(this@SpashActivity, AlbumsActivity::class.java)
        startActivityForResult(intent, 102)

    }

}

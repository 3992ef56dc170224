/*
 * Runs a camera preview with a toolbar of flash, tip, capture, switch, back and album buttons.
 * When the preview TextureView's texture becomes available, a CameraModel is built on it and
 * opened; onPause and onDestroy close that model's device, image reader and preview surface.
 * onResume reopens the camera on the surviving texture after a pause and resets the lens button to
 * the off icons. All buttons share one ClickHandler class whose integer action picks the behavior,
 * and its popups are built on first use and kept in fields. contentView must be inflated in
 * onCreateView before any handler or resume code reads it.
 */
package com.example.jing_pic.fragment

import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraDevice
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.Fragment
import app.ViewIds
import app.camera.listener.BitmapRecordNavigator
import app.camera.listener.CameraMenuClickListener
import app.camera.listener.CameraPopupCloseListener
import app.camera.listener.LensDismissListener
import app.camera.listener.TipResetDismissListener
import app.camera.CameraModel
import com.example.jing_pic.R
import com.example.jing_pic.activity.AlbumsActivity
import com.example.jing_pic.activity.CameraActivity
import com.tencent.bugly.crashreport.CrashReport

class CameraFragment : Fragment() {

  /**
   * Null until the texture is ready, after onPause, or when the context was null at open time;
   * every use goes through ?. so taps do nothing while it is null.
   */
  var cameraModel: CameraModel? = null
  lateinit var contentView: View
  /**
   * Built on the first tap of the lens button and reused afterwards; onPause clears it so the next
   * tap rebuilds it.
   */
  var lenSettingPopup: PopupWindow? = null
  /**
   * Built on the first tip tap and reused; unlike the lens popup it is not cleared on pause.
   */
  var tipPopup: PopupWindow? = null

  /**
   * Set on the first pause and never reset, so every later onResume takes the reopen path.
   */
  var paused: Boolean = false

  inner class SurfaceListener : TextureView.SurfaceTextureListener {

    /**
     * Fires once the TextureView gets its texture after the view is attached, which is where the
     * first camera is opened.
     */
    override fun onSurfaceTextureAvailable(
      surface: SurfaceTexture,
      width: Int, height: Int
    ) {
      openCamera(surface)
    }

    /**
     * Called only when the view detaches; returning true lets the TextureView release the
     * SurfaceTexture. While the view stays attached, onResume reopens the camera on it.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

  }

  fun openCamera(previewTexture: SurfaceTexture) {
    // If the fragment is detached, context is null, the model stays null and no camera opens.
    cameraModel = context?.let { CameraModel(it, previewTexture) }
    cameraModel?.openCamera(10)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    contentView = inflater.inflate(R.layout.camera_fragment, container, false)

    //绑定相机预览纹理视图
    val tv = contentView.findViewById<TextureView>(ViewIds.preView)
    tv.surfaceTextureListener = SurfaceListener()

    contentView.findViewById<ImageView>(ViewIds.len_setting).setOnClickListener(ClickHandler(0, this))
    // The two tags hold the icon pair for the current flash mode: imageCheck is shown while the
    // flash popup is open and imageUncheck is the plain icon.
    contentView.findViewById<ImageView>(ViewIds.len_setting).setTag(R.id.imageCheck, R.drawable.off_select)
    contentView.findViewById<ImageView>(ViewIds.len_setting).setTag(R.id.imageUncheck, R.drawable.off)
    contentView.findViewById<ImageView>(ViewIds.tip_btn).setOnClickListener(ClickHandler(1, this))
    contentView.findViewById<ImageView>(ViewIds.takePhoto_btn).setOnClickListener(ClickHandler(2, this))
    contentView.findViewById<ImageView>(ViewIds.switchCamera).setOnClickListener(ClickHandler(3, this))
    contentView.findViewById<ImageView>(ViewIds.camera_back).setOnClickListener(ClickHandler(4, this))
    contentView.findViewById<ImageView>(ViewIds.openAlbum).setOnClickListener(ClickHandler(5, this))
    // Starts hidden because the camera first opens as type 10, and the switch handler shows the
    // button only when moving to type 11.
    contentView.findViewById<ImageView>(ViewIds.len_setting).visibility = View.INVISIBLE

    Log.i("相机Fragment", "onCreateView: 相机Fragment 创建")
    return contentView
  }

  override fun onDestroyView() {
    super.onDestroyView()

  }

  override fun onDestroy() {
    super.onDestroy()

    //销毁Fragment时关闭相机设备
    Log.i("相机Fragment", "onDestroy: 相机fragment已销毁")
    // The model is closed but not cleared here.
    cameraModel?.let { m ->
      m.cameraDevice?.close()
      m.imageReader?.close()
      m.previewSurface?.release()
    }
  }

  override fun onPause() {
    super.onPause()

    //Fragment不在前台时关闭相机
    paused = true
    Log.i("相机Fragment", "onPause: 相机关闭")
    cameraModel?.let { m ->
      m.cameraDevice?.close()
      m.imageReader?.close()
      m.previewSurface?.release()
    }
    // Clearing the model lets onResume build a fresh one. Clearing the popup makes the next tap
    // rebuild it.
    cameraModel = null
    lenSettingPopup = null
  }

  override fun onResume() {
    super.onResume()
    // After a pause the texture usually still exists, so onSurfaceTextureAvailable does not fire
    // again and the camera must be reopened here. On the first resume the listener opens it
    // instead.
    if (paused) {
      // The getter returns null if the view no longer has a texture; then nothing reopens here and
      // the surface listener has to open the camera.
      val tx = contentView.findViewById<TextureView>(ViewIds.preView).surfaceTexture
      if (tx != null) {
        openCamera(tx)
      }
    }
    // A reopened camera restarts as type 10 with flash mode 2, the same mode as the "off" menu
    // item, so the lens button is hidden and its icon and tags are reset to match.
    cameraModel?.let { m ->
      m.captureState.captureMode = 2
      contentView.findViewById<ImageView>(ViewIds.len_setting).visibility = View.INVISIBLE
      contentView.findViewById<ImageView>(ViewIds.len_setting).setTag(R.id.imageCheck, R.drawable.off_select)
      contentView.findViewById<ImageView>(ViewIds.len_setting).setTag(R.id.imageUncheck, R.drawable.off)
      contentView.findViewById<ImageView>(ViewIds.len_setting).setImageResource(R.drawable.off)
    }
  }

  fun openAlbum() {
    val a = activity as CameraActivity
    // Started from the activity, so result code 102 arrives in the activity's onActivityResult,
    // not this fragment's. The cast throws if the host is not a CameraActivity.
    a.startActivityForResult(
      Intent(a, AlbumsActivity::class.java),
      102
    )
  }

  //根据灯光菜单中点击的选项切换闪光模式并更新按钮图标
  fun torchSetting(v: View) {
    try {
      // Each menu item sets a capture state, dismisses the popup and swaps the icon pair:
      // len_close gives state 2 with the off icons, len_shane gives 3 with auto, and len_torch
      // gives 1 with on. Unknown ids change nothing.
      when (v.id) {
        R.id.len_close -> {
          cameraModel?.setCaptureState(2)
          lenSettingPopup?.dismiss()
          contentView.findViewById<ImageView>(ViewIds.len_setting).setTag(R.id.imageCheck, R.drawable.off_select)
          contentView.findViewById<ImageView>(ViewIds.len_setting).setTag(R.id.imageUncheck, R.drawable.off)
          contentView.findViewById<ImageView>(ViewIds.len_setting).setImageResource(R.drawable.off)
        }
        R.id.len_shane -> {
          cameraModel?.setCaptureState(3)
          lenSettingPopup?.dismiss()
          contentView.findViewById<ImageView>(ViewIds.len_setting).setTag(R.id.imageCheck, R.drawable.auto_select)
          contentView.findViewById<ImageView>(ViewIds.len_setting).setTag(R.id.imageUncheck, R.drawable.auto)
          contentView.findViewById<ImageView>(ViewIds.len_setting).setImageResource(R.drawable.auto)
        }
        R.id.len_torch -> {
          cameraModel?.setCaptureState(1)
          lenSettingPopup?.dismiss()
          contentView.findViewById<ImageView>(ViewIds.len_setting).setTag(R.id.imageCheck, R.drawable.on_select)
          contentView.findViewById<ImageView>(ViewIds.len_setting).setTag(R.id.imageUncheck, R.drawable.on)
          contentView.findViewById<ImageView>(ViewIds.len_setting).setImageResource(R.drawable.on)
        }
      }
    } catch (e: Exception) {
      Log.i("相机Fragment", "torchSetting: 切换灯光错误")
      e.printStackTrace()
    }
  }

  //设置按键点击回调
  class ClickHandler(val action: Int, val target: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
      // Actions 0 to 5 are wired in onCreateView; any other value throws when the button is
      // tapped.
      when (action) {
        0 -> {
          (target as CameraFragment).let { f ->
            //根据相机ImageView视图的状态tag改变视图状态
            val iv = f.contentView.findViewById<ImageView>(ViewIds.len_setting)
            // Shows the selected icon from the imageCheck tag while the popup is open.
            iv.setImageResource(iv.getTag(R.id.imageCheck) as Int)
            try {
              if (f.lenSettingPopup == null) {
                val lsPopLayout = LayoutInflater.from(f.context).inflate(R.layout.len_setting_layout, null)
                (lsPopLayout as ViewGroup).children.forEach {
                  it.setOnClickListener(CameraMenuClickListener(f))
                }
                // The popup is 37/75 of the screen width, for example 1080 × 37 / 75 = 532 px with
                // integer division; focusable is true so it takes touches while shown.
                f.lenSettingPopup = PopupWindow(
                  lsPopLayout, (f.context!!.resources.displayMetrics.widthPixels * 37) / 75,
                  ViewGroup.LayoutParams.WRAP_CONTENT, true
                )
                f.lenSettingPopup?.isOutsideTouchable = true
                f.lenSettingPopup?.setOnDismissListener(LensDismissListener(f))
              }
              // The x offset is 19/75 of the screen width, for example 1080 → 273 px, which places
              // the popup under the top bar.
              f.lenSettingPopup?.showAsDropDown(
                f.contentView.findViewById<ConstraintLayout>(ViewIds.top_container),
                (f.context!!.resources.displayMetrics.widthPixels * 19) / 75,
                16, Gravity.CENTER
              )
            } catch (e: Exception) {
              Log.i("相机Fragment", "openTorchSetting: 弹窗错误")
              e.printStackTrace()
            }
          }
        }
        1 -> {
          val f = (target as CameraFragment)
          if (f.tipPopup == null) {
            val lsPopLayout = LayoutInflater.from(f.context).inflate(R.layout.tip_layout, null)
            (lsPopLayout as ViewGroup).apply {
              findViewById<ImageView>(ViewIds.tip_cancel).setOnClickListener(CameraPopupCloseListener(f))
            }
            try {
              // The width is the screen width minus 24 px, for example 1080 → 1056.
              f.tipPopup = PopupWindow(
                lsPopLayout, f.context!!.resources.displayMetrics.widthPixels - 24, ViewGroup.LayoutParams.WRAP_CONTENT,
                true
              )
              f.tipPopup?.isOutsideTouchable = true
              f.tipPopup?.setOnDismissListener(TipResetDismissListener(f))
            } catch (e: Exception) {
              Log.i("相机Fragment", "openTorchSetting: 弹窗错误")
              e.printStackTrace()
            }
          }
          // The tip button switches to its selected icon each time the popup is shown.
          f.contentView.findViewById<ImageView>(ViewIds.tip_btn).setImageResource(R.drawable.help_select)
          f.tipPopup?.showAsDropDown(
            f.contentView.findViewById<ConstraintLayout>(
              ViewIds.top_container
            ),
            12, 16, Gravity.CENTER
          )
        }
        2 -> {
          val f = target as CameraFragment
          try {
            // A new BitmapRecordNavigator is set on every tap, then a still capture is sent
            // through the existing session to the preview and image surfaces. If any of these is
            // null, !! throws; the exception is caught here, reported to Bugly and logged.
            f.cameraModel?.also { m ->
              m.onBitmapListener = BitmapRecordNavigator(f)
              m.sendCaptureRequest(
                m.cameraDevice!!,
                CameraDevice.TEMPLATE_STILL_CAPTURE, listOf(m.previewSurface!!, m.imageSurface!!),
                m.captureSession!!
              )
            }
          } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            Log.i("相机模块 CameraModel", "takePhoto: 拍照错误")
            e.printStackTrace()
          }
        }
        3 -> {
          (target as CameraFragment).also { f ->
            f.cameraModel?.let { m ->
              //在相机类型10与11之间切换，类型10时显示灯光设置按钮
              var toCameraType = 10
              // For example, from type 10 the button is shown and the target becomes 11; from 11
              // it is hidden and the target stays 10; from any other type the target is 11 and
              // visibility is unchanged.
              when (m.openedCameraType) {
                10 -> {
                  f.contentView.findViewById<ImageView>(ViewIds.len_setting).visibility = View.VISIBLE
                  toCameraType = 11
                }
                11 -> {
                  f.contentView.findViewById<ImageView>(ViewIds.len_setting).visibility = View.INVISIBLE
                }
                else -> toCameraType = 11
              }
              if (m.openedCameraType != toCameraType) {
                // The open device is closed before the same model opens the other camera type.
                m.cameraDevice?.close()
                m.openCamera(toCameraType)
              }
            }
          }
        }
        4 -> {
          (target as CameraFragment).let {
            // Closes the host activity, which in turn triggers this fragment's pause and destroy
            // cleanup.
            it.activity?.finish()
          }
        }
        5 -> {
          (target as CameraFragment).openAlbum()
        }
        else -> throw NullPointerException()
      }
    }
  }

}

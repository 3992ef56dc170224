package app.ui

import android.app.Dialog
import android.view.View
import com.example.jing_pic.activity.SpashActivity
import pub.devrel.easypermissions.EasyPermissions

/**
 * The grant button of the splash screen's permission dialog: asks for the camera permissions,
 * whose result reaches SpashActivity.onPermissionsGranted, and closes the dialog.
 */
class SplashDialogClickListener(private val activity: SpashActivity, private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        EasyPermissions.requestPermissions(activity, " ", activity.permissionRequestCode, *activity.cameraPermissions)
        dialog.dismiss()
    }
}

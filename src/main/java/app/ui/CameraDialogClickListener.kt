package app.ui

import android.app.Dialog
import android.view.View
import com.example.jing_pic.activity.CameraActivity
import pub.devrel.easypermissions.EasyPermissions

/**
 * The grant button of the recording permission dialog: asks for the audio permissions and closes
 * the dialog.
 */
class CameraDialogClickListener(private val activity: CameraActivity, private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        EasyPermissions.requestPermissions(activity, " ", activity.permissionRequestCode, *activity.permissions)
        dialog.dismiss()
    }
}

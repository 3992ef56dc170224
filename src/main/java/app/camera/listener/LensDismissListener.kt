/*
 * When the lens popup closes, the len_setting icon is reset to the drawable id kept in its
 * imageUncheck tag.
 */
package app.camera.listener

import android.widget.ImageView
import android.widget.PopupWindow
import app.ViewIds
import com.example.jing_pic.R
import com.example.jing_pic.fragment.CameraFragment

class LensDismissListener(val fragment: CameraFragment): PopupWindow.OnDismissListener {
    override fun onDismiss() {
        // The tag must hold an Int, or the cast throws.
        fragment.contentView.findViewById<ImageView>(ViewIds.len_setting).setImageResource(fragment.contentView.findViewById<ImageView>(ViewIds.len_setting).getTag(R.id.imageUncheck) as Int)
    }
}

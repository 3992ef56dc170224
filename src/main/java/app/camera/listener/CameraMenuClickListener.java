/*
 * Menu click handler for the camera fragment. It passes the clicked view to the torch setting,
 * then closes the lens setting popup if one is open.
 */
package app.camera.listener;

import android.view.View;
import android.widget.PopupWindow;

import com.example.jing_pic.fragment.CameraFragment;

public final class CameraMenuClickListener implements View.OnClickListener {
    public final CameraFragment fragment;

    @Override
    public final void onClick(View v) {
        fragment.torchSetting(v);
        PopupWindow popup = fragment.getLenSettingPopup();
        if (popup != null) {
            popup.dismiss();
        }
    }

    public CameraMenuClickListener(CameraFragment fragment) {
        this.fragment = fragment;
    }
}

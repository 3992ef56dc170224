/*
 * Click handler that dismisses the camera fragment's tip popup, fetched at click time; when the
 * fragment holds no popup the click has no effect.
 */
package app.camera.listener;

import android.view.View;
import android.widget.PopupWindow;

import com.example.jing_pic.fragment.CameraFragment;

public final class CameraPopupCloseListener implements View.OnClickListener {
    public final CameraFragment fragment;

    @Override
    public final void onClick(View it) {
        PopupWindow popup = this.fragment.getTipPopup();

        if (popup != null) {
            popup.dismiss();
        }
    }

    public CameraPopupCloseListener(CameraFragment fragment) {
        this.fragment = fragment;
    }
}

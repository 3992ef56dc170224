/*
 * Popup dismiss listener for the camera fragment. When the popup closes, it sets the tip button's
 * image back to the help drawable, looking the button up in the fragment's content view at dismiss
 * time.
 */
package app.camera.listener;

import android.widget.ImageView;
import android.widget.PopupWindow;

import com.example.jing_pic.R;
import com.example.jing_pic.fragment.CameraFragment;

import app.ViewIds;

public final class TipResetDismissListener implements PopupWindow.OnDismissListener {
    public final CameraFragment fragment;

    @Override
    public final void onDismiss() {
        ((ImageView)this.fragment.getContentView().findViewById(ViewIds.tip_btn)).setImageResource(R.drawable.help);
    }

    public TipResetDismissListener(CameraFragment fragment) {
        this.fragment = fragment;
    }
}

/*
 * Puts the share panel's buttons back in their idle state: share becomes clickable, the
 * downloading indicator is hidden, and the download button is shown and made clickable again.
 */
package app.camera.listener;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.jing_pic.fragment.RecordFragment;

import app.ViewIds;

public final class RecordButtonsReset implements Runnable {
    public final RecordFragment.SharePanel holder;

    @Override
    public final void run() {
        // Each lookup is stored in a ConstraintLayout variable, so each of these ids must name a
        // ConstraintLayout in the panel, or the assignment throws ClassCastException.
        ConstraintLayout layout = this.holder.getPanelView().findViewById(ViewIds.share_btn);
        layout.setClickable(true);
        layout = this.holder.getPanelView().findViewById(ViewIds.downloading_btn);
        layout.setVisibility(View.INVISIBLE);
        layout = this.holder.getPanelView().findViewById(ViewIds.download_btn);
        layout.setVisibility(View.VISIBLE);
        layout = this.holder.getPanelView().findViewById(ViewIds.download_btn);
        layout.setClickable(true);
    }

    public RecordButtonsReset(RecordFragment.SharePanel holder) {
        this.holder = holder;
    }
}

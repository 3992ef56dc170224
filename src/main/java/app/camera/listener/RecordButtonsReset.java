package app.camera.listener;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.jing_pic.fragment.RecordFragment;

import app.ViewIds;

/**
 * Returns the share panel to idle: share clickable, the downloading indicator hidden, and the
 * download button shown and clickable again.
 */
public final class RecordButtonsReset implements Runnable {
    public final RecordFragment.SharePanel holder;

    @Override
    public final void run() {
        ConstraintLayout layout = (ConstraintLayout)this.holder.getPanelView().findViewById(ViewIds.share_btn);
        ViewGroup group = layout;
        group.setClickable(true);
        layout = (ConstraintLayout)this.holder.getPanelView().findViewById(ViewIds.downloading_btn);
        group = layout;
        group.setVisibility(View.INVISIBLE);
        layout = (ConstraintLayout)this.holder.getPanelView().findViewById(ViewIds.download_btn);
        group = layout;
        group.setVisibility(View.VISIBLE);
        layout = (ConstraintLayout)this.holder.getPanelView().findViewById(ViewIds.download_btn);
        group = layout;
        group.setClickable(true);
    }

    public RecordButtonsReset(RecordFragment.SharePanel holder) {
        this.holder = holder;
    }
}

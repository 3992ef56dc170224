/*
 * Runnable that returns the record screen to its ready state. It makes the post-record button
 * clickable, hides the loading image, progress bar and alpha view, and shows the download image
 * when downloads are allowed. In mode 0 it also shows the hint and fades it in over one second. It
 * then posts a HintAnimatorStarter that fades the hint out two seconds later.
 */
package app.camera.listener;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.example.jing_pic.fragment.RecordFragment;

import app.ViewIds;

public final class RecordViewsUpdater implements Runnable {
    public final RecordFragment fragment;

    @Override
    public final void run() {
        ImageView imageView = this.fragment.getContentView().findViewById(ViewIds.post_record);
        imageView.setClickable(true);
        ImageView image = this.fragment.getContentView().findViewById(ViewIds.image_loading);
        image.setVisibility(View.INVISIBLE);
        ProgressBar progressBar = this.fragment.getContentView().findViewById(ViewIds.image_progressbar);
        progressBar.setVisibility(View.INVISIBLE);
        View alphaView = this.fragment.getContentView().findViewById(ViewIds.image_alpha);
        alphaView.setVisibility(View.INVISIBLE);
        if (this.fragment.getCanDownload()) {
            ImageView downloadImg = this.fragment.getContentView().findViewById(ViewIds.image_download);
            downloadImg.setVisibility(View.VISIBLE);
        }

        // The hint fades in once, then fades out again after a delay
        if (this.fragment.contentView.findViewById(ViewIds.hint_tip) != null && this.fragment.getMode() == 0) {
            ImageView hintTip = this.fragment.contentView.findViewById(ViewIds.hint_tip);
            hintTip.setVisibility(View.VISIBLE);
            ((ImageView)this.fragment.contentView.findViewById(ViewIds.hint_tip)).bringToFront();
            ImageView target = this.fragment.contentView.findViewById(ViewIds.hint_tip);
            // Each animator runs for 1000 ms. With the 2000 ms delay, the hint is fully visible
            // from 1 s to 2 s after this run and faded out by 3 s.
            ObjectAnimator tipAppear = ObjectAnimator.ofFloat(target, "alpha", 0.0F, 1.0F);
            tipAppear.setDuration(1000L);
            tipAppear.start();
            target = this.fragment.contentView.findViewById(ViewIds.hint_tip);
            ObjectAnimator tipDisappear = ObjectAnimator.ofFloat(target, "alpha", 1.0F, 0.0F);
            tipDisappear.setDuration(1000L);
            Runnable starter = new HintAnimatorStarter(this.fragment, tipDisappear);
            // The fade-out is built here but started later by the posted task, which skips it if
            // the hint view is gone by then.
            this.fragment.getHandler().postDelayed(starter, 2000L);
        }

    }

    public RecordViewsUpdater(RecordFragment fragment) {
        this.fragment = fragment;
    }
}

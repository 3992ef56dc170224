package app.camera.listener;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.example.jing_pic.fragment.RecordFragment;

import app.ViewIds;

/**
 * Ends the loading state. Post-record is re-enabled, the loading image, progress bar and alpha
 * overlay are hidden, and download is shown only when allowed.
 */
public final class RecordViewsUpdater implements Runnable {
    public final RecordFragment fragment;

    @Override
    public final void run() {
        ImageView imageView;
        ImageView image;
        imageView = (ImageView)this.fragment.getContentView().findViewById(ViewIds.post_record);
        imageView.setClickable(true);
        image = (ImageView)this.fragment.getContentView().findViewById(ViewIds.image_loading);
        image.setVisibility(View.INVISIBLE);
        ProgressBar progressBar = (ProgressBar)this.fragment.getContentView().findViewById(ViewIds.image_progressbar);
        progressBar.setVisibility(View.INVISIBLE);
        View alphaView = this.fragment.getContentView().findViewById(ViewIds.image_alpha);
        alphaView.setVisibility(View.INVISIBLE);
        ImageView downloadImg;
        // The download icon is only ever made visible here. When canDownload is false, its earlier
        // visibility is left as it was.
        if (this.fragment.getCanDownload()) {
            downloadImg = (ImageView)this.fragment.getContentView().findViewById(ViewIds.image_download);
            downloadImg.setVisibility(View.VISIBLE);
        }

        // The hint fades in once, then fades out again after a delay
        if ((ImageView)this.fragment.contentView.findViewById(ViewIds.hint_tip) != null && this.fragment.getMode() == 0) {
            ImageView hintTip = (ImageView)this.fragment.contentView.findViewById(ViewIds.hint_tip);
            hintTip.setVisibility(View.VISIBLE);
            ((ImageView)this.fragment.contentView.findViewById(ViewIds.hint_tip)).bringToFront();
            ImageView target = (ImageView)this.fragment.contentView.findViewById(ViewIds.hint_tip);
            float[] values = new float[]{0.0F, 1.0F};
            ObjectAnimator tipAppear = ObjectAnimator.ofFloat(target, "alpha", values);
            tipAppear.setDuration(1000L);
            tipAppear.start();
            target = (ImageView)this.fragment.contentView.findViewById(ViewIds.hint_tip);
            values = new float[]{1.0F, 0.0F};
            ObjectAnimator tipDisappear = ObjectAnimator.ofFloat(target, "alpha", values);
            tipDisappear.setDuration(1000L);
            RecordFragment recordFragment = this.fragment;
            Runnable starter = new HintAnimatorStarter(recordFragment, tipDisappear);
            // The fade-in takes 1000 ms and the fade-out starts at 2000 ms. The hint therefore
            // stays fully visible for about 1000 ms, then fades over another 1000 ms.
            recordFragment.getHandler().postDelayed(starter, 2000L);
        }

    }

    public RecordViewsUpdater(RecordFragment fragment) {
        this.fragment = fragment;
    }
}

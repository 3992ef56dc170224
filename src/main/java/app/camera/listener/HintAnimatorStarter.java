/*
 * Delayed task that starts the hint fade-out animator. RecordViewsUpdater posts it two seconds
 * after starting the fade-in.
 */
package app.camera.listener;

import android.animation.ObjectAnimator;
import android.widget.ImageView;

import com.example.jing_pic.fragment.RecordFragment;

import app.ViewIds;

public final class HintAnimatorStarter implements Runnable {
    public final RecordFragment fragment;
    public final ObjectAnimator disappear;

    @Override
    public final void run() {
        ImageView hintTip = this.fragment.getContentView().findViewById(ViewIds.hint_tip);
        // The hint is looked up again when the task runs; if the content view no longer holds it,
        // the fade-out is skipped.
        if (hintTip != null) {
            this.disappear.start();
        }

    }

    public HintAnimatorStarter(RecordFragment fragment, ObjectAnimator disappear) {
        this.fragment = fragment;
        this.disappear = disappear;
    }
}

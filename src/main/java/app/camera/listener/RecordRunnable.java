/*
 * Runnable wrapper that calls the fragment's uploadAudio each time it is run.
 */
package app.camera.listener;

import com.example.jing_pic.fragment.RecordFragment;

public final class RecordRunnable implements Runnable {
    public final RecordFragment fragment;

    @Override
    public final void run() {
        fragment.uploadAudio();
    }

    public RecordRunnable(RecordFragment fragment) {
        this.fragment = fragment;
    }
}

/*
 * Recorder listener for the record fragment. Start and cancel are ignored, a stop switches the UI
 * to mode 2 unless it is already there, and a finish stores the output path.
 */
package app.camera.listener;

import app.camera.RecorderController;

import com.example.jing_pic.fragment.RecordFragment;

import org.jetbrains.annotations.NotNull;

public final class RecordStateListener implements RecorderController.RecorderListener {
    public final RecordFragment fragment;

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        if (this.fragment.getMode() != 2) {
            this.fragment.setUiMode(2);
        }

    }

    @Override
    public void onFinish(@NotNull String s) {
        // Both fields receive the same path from the recorder.
        this.fragment.audioPath = s;
        this.fragment.transferAudioPath = s;
    }

    @Override
    public void onCancel() {
    }

    public RecordStateListener(RecordFragment fragment) {
        this.fragment = fragment;
    }
}

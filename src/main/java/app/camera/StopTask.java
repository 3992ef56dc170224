/*
 * Tells the controller's listener, if one is set, that recording was cancelled;
 * PCMRecorder.stopRecording posts it to the controller's handler.
 */
package app.camera;

public final class StopTask implements Runnable {
    public final RecorderController manager;

    @Override
    public final void run() {
        RecorderController.RecorderListener listener = manager.listener;
        if (listener != null) {
            listener.onCancel();
        }
    }

    public StopTask(RecorderController manager) {
        this.manager = manager;
    }
}

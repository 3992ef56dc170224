/*
 * Moves the controller to state 11 and then tells its listener, if one is set, that recording
 * started.
 */
package app.camera;

public final class PauseTask implements Runnable {
    public final RecorderController manager;

    @Override
    public final void run() {
        manager.setState(11);
        RecorderController.RecorderListener listener = manager.listener;
        if (listener != null) {
            listener.onStart();
        }
    }

    public PauseTask(RecorderController manager) {
        this.manager = manager;
    }
}

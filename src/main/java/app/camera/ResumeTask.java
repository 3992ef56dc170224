/*
 * Ends a recording cycle on the controller's handler. If the controller's initialized flag is set,
 * it clears the flag and moves to state 10 without telling anyone; otherwise it moves to state 12,
 * then calls the listener's onStop and onFinish with the path that the config resolves from
 * audioPath.
 */
package app.camera;

public final class ResumeTask implements Runnable {
    public final RecorderController manager;

    @Override
    public final void run() {
        // The flag is cleared here, so only the first completion after it is set stays silent.
        if (manager.initialized) {
            manager.initialized = false;
            manager.setState(10);
        } else {
            manager.setState(12);
            RecorderController.RecorderListener listener = manager.listener;
            if (listener != null) {
                listener.onStop();
            }
            RecorderController.RecorderListener finishListener = manager.listener;
            if (finishListener != null) {
                finishListener.onFinish(manager.config.resolvePath(manager.audioPath));
            }
        }
    }

    public ResumeTask(RecorderController manager) {
        this.manager = manager;
    }
}

package app.camera;

public final class ResumeTask implements Runnable {
    public final RecorderController manager;

    @Override
    public final void run() {
        // While initialized is set, the first completion only clears it and sets state 10, with no
        // listener calls. Otherwise it sets state 12, then calls onStop, then onFinish with the
        // resolved path. The listener is read again because onStop may change it.
        RecorderController controller = manager;
        if (controller.initialized) {
            controller.initialized = false;
            controller.setState(10);
        } else {
            controller.setState(12);
            RecorderController.RecorderListener listener = manager.listener;
            if (listener != null) {
                listener.onStop();
            }
            RecorderController current = manager;
            RecorderController.RecorderListener finishListener = current.listener;
            if (finishListener != null) {
                finishListener.onFinish(current.config.resolvePath(current.audioPath));
            }
        }
    }

    public ResumeTask(RecorderController manager) {
        this.manager = manager;
    }
}

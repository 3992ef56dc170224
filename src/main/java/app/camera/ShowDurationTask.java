package app.camera;

import android.util.Log;
import android.widget.TextView;

import app.ViewIds;

/**
 * Shows the preview audio's full duration in time_count_2, then moves the controller to state 15.
 */
public final class ShowDurationTask implements Runnable {
    public final RecorderController manager;

    @Override
    public final void run() {
        TextView view = (TextView) manager.layout.findViewById(ViewIds.time_count_2);
        RecorderController controller = manager;
        view.setText(controller.formatTime(controller.audioPlayer.duration));
        RecorderController current = manager;
        Log.i("RecorderManager", "changeUI: 试听音频长度：" + current.formatTime(current.audioPlayer.duration));
        manager.setState(15);
    }

    public ShowDurationTask(RecorderController manager) {
        this.manager = manager;
    }
}

/*
 * Writes the audio player's total duration, formatted by the controller, into the time_count_2
 * view and then moves the controller to state 15.
 */
package app.camera;

import android.util.Log;
import android.widget.TextView;

import app.ViewIds;

public final class ShowDurationTask implements Runnable {
    public final RecorderController manager;

    @Override
    public final void run() {
        // It changes a TextView, so it must run on the thread that owns the layout's views.
        TextView view = manager.layout.findViewById(ViewIds.time_count_2);
        view.setText(manager.formatTime(manager.audioPlayer.duration));
        Log.i("RecorderManager", "changeUI: 试听音频长度：" + manager.formatTime(manager.audioPlayer.duration));
        manager.setState(15);
    }

    public ShowDurationTask(RecorderController manager) {
        this.manager = manager;
    }
}

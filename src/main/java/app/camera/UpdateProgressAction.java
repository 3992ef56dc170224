/*
 * Takes a progress value, sets it on the layout's VoiceView, and writes the audio player's played
 * time, formatted by the controller, into the time_count_2 view. It returns Unit so it can serve
 * as a one-argument Kotlin function.
 */
package app.camera;

import android.widget.TextView;

import app.ViewIds;
import com.example.jing_pic.view.VoiceView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class UpdateProgressAction extends Lambda<Unit> implements Function1<Float, Unit> {
    public final RecorderController recorderManager;

    @Override
    public Unit invoke(Float volume) {
        // Unboxing throws NullPointerException if the value passed in is null.
        float progress = volume.floatValue();
        ((VoiceView) recorderManager.layout.findViewById(ViewIds.voiceView)).setProgress(progress);
        TextView view = recorderManager.layout.findViewById(ViewIds.time_count_2);
        view.setText(recorderManager.formatTime(recorderManager.audioPlayer.getPlayedTime()));
        return Unit.INSTANCE;
    }

    public UpdateProgressAction(RecorderController recorderManager) {
        // Arity 1 matches Function1.
        super(1);
        this.recorderManager = recorderManager;
    }
}

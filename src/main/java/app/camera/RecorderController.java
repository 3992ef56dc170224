/*
 * Drives a record-and-preview screen as a state machine held in an int state, where each setState
 * call redraws the views and then notifies stateCallback. 10 clears the take, 11 starts recording
 * progress, 12 shows a finished take and its length, and 13, 14 and 15 are playing, paused and
 * finished playback. The record button goes to toggleRecord, which pauses, resumes or restarts
 * playback of convertedPath through one shared AudioPlayer. The first time text opens a confirm
 * dialog whose positive button stops playback and returns to 10. While recording, updateProgress
 * polls the recorder every 100 ms on the main looper and stops it once maxDuration is passed.
 */
package app.camera;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jing_pic.R;
import com.example.jing_pic.view.VoiceView;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.ViewIds;
import app.base.AppBase;
import app.dialog.AppDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RecorderController extends AppBase {
    /**
     * Bound to the main looper, so updateProgress and its reposts run on the UI thread and may
     * touch views.
     */
    public final ProgressHandler handler;
    public PCMRecorder recorder;

    public final View layout;

    @Nullable
    public RecorderListener listener;
    /**
     * Recording cap in milliseconds and the divisor for recording progress.
     */
    public int maxDuration;
    public int state;

    /**
     * Raw recording file in the external cache, or the internal cache when there is none.
     */
    public final String audioPath;
    /**
     * Derived once from audioPath; every playback and duration read in this class uses it.
     */
    public final String convertedPath;
    public final AudioPlayer audioPlayer;
    public boolean initialized;
    public AppDialog dialog;
    public final Context context;

    public final AudioRecorder config;

    @Nullable
    public Function1<? super Integer, Unit> stateCallback;

    public final class ProgressHandler extends Handler {
        public ProgressHandler(@NotNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NotNull Message msg) {
            // Only message 2 triggers a progress update; other messages are ignored.
            if (msg.what == 2) {
                updateProgress();
            }
        }
    }

    public interface RecorderListener {
        void onStart();
        void onStop();
        void onFinish(@NotNull String path);
        void onCancel();
    }

    public RecorderController(@NotNull Context ctx, @NotNull AudioRecorder config, @NotNull View root) {
        this.context = ctx;
        this.config = config;
        this.layout = root;

        Looper looper = Looper.getMainLooper();
        this.handler = new ProgressHandler(looper);
        // State starts at 10 without calling setState, so the views aren't reset and stateCallback
        // isn't invoked here.
        this.state = 10;
        // 20000 ms caps a recording at 20 s.
        this.maxDuration = 20000;
        File externalCacheDir = ctx.getExternalCacheDir();
        // Without external storage the app's own cache dir holds the take.
        this.audioPath = (externalCacheDir != null ? externalCacheDir.getPath() : ctx.getCacheDir().getPath())
                + File.separator + "audio.pmc";
        this.convertedPath = config.resolvePath(audioPath);
        this.audioPlayer = new AudioPlayer();

        AppDialog dialog = new AppDialog(context);
        dialog.setMessage("重录当前录音会丢失哦～");
        dialog.setNegativeButton("取消");
        // Confirming discards the take from the UI: any playing audio is stopped and the state
        // returns to 10.
        dialog.setPositiveButton("离开", new Function1<View, Unit>() {
            @Override
            public Unit invoke(@NotNull View it) {
                RecorderController.this.dialog.dismiss();
                AudioPlayer current = audioPlayer;
                if (current.playing) {
                    MediaPlayer mediaPlayer = current.player;
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                }

                // Clearing playing also ends the AudioPlayer's background progress loop.
                current.playing = false;
                setState(10);
                return Unit.INSTANCE;
            }
        });
        this.dialog = dialog;
        ((ImageView) root.findViewById(ViewIds.recorder_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                toggleRecord();
            }
        });
        ((TextView) root.findViewById(ViewIds.time_count_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RecorderController.this.dialog.show();
            }
        });
        // Setting the listener made it clickable; no take exists yet.
        ((TextView) root.findViewById(ViewIds.time_count_1)).setClickable(false);
    }

    // milliseconds to "0:ss", rounding half a second up
    public final String formatTime(int time) {
        int seconds = time / 1000;
        // Rounds to the nearest second, half up: 1500 ms gives 1 * 2 < 3, so 2 and "0:02"; 1499 ms
        // gives 2 < 2 false, so "0:01".
        if (seconds * 2 < time / 500) {
            ++seconds;
        }

        // The minutes part is always 0; seconds below 10 get a leading zero.
        return seconds >= 10 ? "0:" + seconds : "0:0" + seconds;
    }

    public final void toggleRecord() {

        // From paused, play only restarts the player, since AudioPlayer.paused is still true.
        if (state == 14) {
            audioPlayer.play();
            setState(13);
        } else if (state == 13) {
            // playing stays true while paused, so the progress task keeps polling and a later play
            // just resumes.
            AudioPlayer current = audioPlayer;
            if (current.playing) {
                current.paused = true;
                MediaPlayer mediaPlayer = current.player;
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            }

            setState(14);
        } else {
            // Any other state, such as 12 or 15, reloads the converted file and plays it from the
            // start; load releases the previous player.
            try {
                audioPlayer.load(convertedPath);
                audioPlayer.setListeners(new Function1<Float, Unit>() {
                    @Override
                    public Unit invoke(Float it) {
                        ((VoiceView) layout.findViewById(ViewIds.voiceView)).setProgress(it);
                        TextView timeCount = (TextView) layout.findViewById(ViewIds.time_count_2);
                        timeCount.setText(formatTime(audioPlayer.getPlayedTime()));
                        return Unit.INSTANCE;
                    }
                }, EmptyAction.INSTANCE);
                // On completion or error, shows the full length and moves to 15, which stops the
                // player and clears playing.
                audioPlayer.completionListener = new Runnable() {
                    @Override
                    public void run() {
                        TextView timeCount = (TextView) layout.findViewById(ViewIds.time_count_2);
                        timeCount.setText(formatTime(audioPlayer.duration));
                        Log.i("RecorderManager", "changeUI: 试听音频长度：" + formatTime(audioPlayer.duration));
                        setState(15);
                    }
                };
                audioPlayer.play();
                setState(13);
            } catch (Exception e) {
                e.printStackTrace();
                Context ctx = context;
                Toast toast = new Toast(ctx);
                View inflate = LayoutInflater.from(ctx).inflate(R.layout.view_layout_toast, null, true);
                TextView content = (TextView) inflate.findViewById(ViewIds.tv_toast_content);
                content.setText("音源异常，播放出错");
                toast.setView(inflate);
                Resources resources = ctx.getResources();
                // Centred, shifted down by a sixth of the screen height.
                toast.setGravity(Gravity.CENTER, 0, resources.getDisplayMetrics().heightPixels / 6);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }

        }
    }


    /**
     * States without a case only log and notify stateCallback.
     */
    public final void setState(int state) {
        this.state = state;
        Log.i("录音机当前状态", "changeUI: " + this.state);
        switch (this.state) {
            case 10: {
                ((VoiceView) layout.findViewById(ViewIds.voiceView)).stop();
                ImageView recorderBtn = (ImageView) layout.findViewById(ViewIds.recorder_btn);
                recorderBtn.setVisibility(View.INVISIBLE);
                TextView timeCount = (TextView) layout.findViewById(ViewIds.time_count_2);
                timeCount.setVisibility(View.INVISIBLE);
                ((ImageView) layout.findViewById(ViewIds.recorder_background)).setImageResource(R.drawable.progress_background);
                timeCount = (TextView) layout.findViewById(ViewIds.time_count_1);
                timeCount.setClickable(false);
                timeCount = (TextView) layout.findViewById(ViewIds.time_count_1);
                timeCount.setText("0:00");
                timeCount = (TextView) layout.findViewById(ViewIds.time_count_2);
                timeCount.setVisibility(View.INVISIBLE);
                break;
            }
            case 12: {
                ((VoiceView) layout.findViewById(ViewIds.voiceView)).stop();
                ImageView recorderBtn = (ImageView) layout.findViewById(ViewIds.recorder_btn);
                recorderBtn.setVisibility(View.VISIBLE);
                // Nothing plays yet, so the button offers play.
                recorderBtn.setImageResource(R.drawable.recorder_play);
                TextView timeCount = (TextView) layout.findViewById(ViewIds.time_count_2);
                timeCount.setVisibility(View.VISIBLE);
                ((ImageView) layout.findViewById(ViewIds.recorder_background)).setImageResource(R.drawable.progress_background2);
                timeCount = (TextView) layout.findViewById(ViewIds.time_count_1);
                timeCount.setText("重录");
                timeCount = (TextView) layout.findViewById(ViewIds.time_count_2);
                // Reads the length through a separate MediaPlayer on this thread; an unreadable
                // file gives -1, which formats as "0:00" because -1 / 500 is 0.
                timeCount.setText(formatTime(audioPlayer.getAudioDuration(convertedPath)));
                timeCount = (TextView) layout.findViewById(ViewIds.time_count_1);
                timeCount.setClickable(true);
                break;
            }
            case 11: {
                VoiceView voiceView = (VoiceView) layout.findViewById(ViewIds.voiceView);
                // Recording uses zero offsets, while playback in state 13 sets 49 and 75.
                voiceView.rightOffset = 0;
                voiceView.leftOffset = 0;
                voiceView.start();
                // Starts the 100 ms poll; it keeps going only while the recorder reports
                // recording.
                updateProgress();
                TextView timeCount = (TextView) layout.findViewById(ViewIds.time_count_1);
                timeCount.setClickable(false);
                break;
            }
            case 13: {
                VoiceView voiceView = (VoiceView) layout.findViewById(ViewIds.voiceView);
                voiceView.rightOffset = 75;
                voiceView.leftOffset = 49;
                voiceView.start();
                ((ImageView) layout.findViewById(ViewIds.recorder_btn)).setImageResource(R.drawable.recorder_pause);
                break;
            }
            case 14:
                ((ImageView) layout.findViewById(ViewIds.recorder_btn)).setImageResource(R.drawable.recorder_play);
                break;
            case 15: {
                ((VoiceView) layout.findViewById(ViewIds.voiceView)).stop();
                AudioPlayer current = audioPlayer;
                // Stopping here while playing is still true lets the completion path halt the
                // player before the flag is cleared.
                if (current.playing) {
                    MediaPlayer mediaPlayer = current.player;
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                }

                current.playing = false;
                ((ImageView) layout.findViewById(ViewIds.recorder_btn)).setImageResource(R.drawable.recorder_play);
                break;
            }
        }

        // Runs after the views are updated and receives the new state.
        Function1<? super Integer, Unit> callback = this.stateCallback;
        if (callback != null) {
            callback.invoke(this.state);
        }

    }

    /**
     * Each call updates the recording progress and time, then schedules itself again 100 ms later,
     * but only while the recorder reports recording.
     */
    public final void updateProgress() {
        // a missing recorder or value unboxes to a NullPointerException and ends in the catch below
        try {
            PCMRecorder current = this.recorder;
            Boolean recording = current != null ? current.recording : null;
            if (recording) {
                current = this.recorder;
                // Fraction of the cap used, e.g. 5000 ms elapsed of 20000 gives 0.25.
                Float progress = current != null ? (float) current.getElapsedTime() / (float) this.maxDuration : null;
                VoiceView voiceView = (VoiceView) layout.findViewById(ViewIds.voiceView);
                voiceView.setProgress(progress);
                TextView timeCount = (TextView) layout.findViewById(ViewIds.time_count_1);
                current = this.recorder;
                Integer time = current != null ? (int) current.getElapsedTime() : null;
                timeCount.setText(formatTime(time));
                // Scheduled before the cap check, so the tick that stops the recorder still posts
                // one more tick.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        updateProgress();
                    }
                }, 100L);
                // Strictly greater than 1, so recording stops on the first tick after elapsed time
                // passes maxDuration, up to about 100 ms late.
                if (progress > 1.0F) {
                    current = this.recorder;
                    if (current != null) {
                        current.stopRecording();
                    }
                }
            }
        } catch (Exception e) {
            Log.i("RecorderManager", "updateProgress: 更新进度错误");
            e.printStackTrace();
        }
    }
}

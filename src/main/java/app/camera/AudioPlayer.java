/*
 * Plays one audio file at a time through a single MediaPlayer and reports progress as a fraction
 * of the file's duration. load releases any previous player, prepares the new one synchronously
 * and records its duration. play starts it and, when a progress callback is set, runs an AsyncTask
 * that polls the position every 100 ms until playing turns false. Completion and error both run
 * completionListener and then clear playing, which ends the poll. Callers pause by setting paused
 * and pausing the player; a later play then only restarts it. All state is public and is read by
 * the task's background thread.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Condition of the background poll loop; clearing it is the only way the loop ends normally.
     */
    public boolean playing;

    /**
     * Set by load and used as the divisor of the progress fraction; -1 until a file is loaded.
     */
    public int duration = -1;
    public boolean paused;

    @Nullable
    public Function1<? super Float, Unit> progressCallback;
    @Nullable
    public Function0<Unit> endCallback;
    /**
     * Replaced by load, and by play when the held task has already run.
     */
    public PlaybackProgressTask progressTask;
    public MediaPlayer player;

    /**
     * When set, completion runs it, and onPostExecute skips resetting progress and calling
     * endCallback.
     */
    public Runnable completionListener;


    /**
     * Recreated by every load, and by play once it has run, because an AsyncTask instance can
     * execute only once.
     */
    @SuppressLint({"StaticFieldLeak"})
    public final class PlaybackProgressTask extends AsyncTask<Void, Float, Void> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(@NotNull Void... params) {
            // The player is read once, so a later load doesn't change which player this task
            // polls.
            MediaPlayer current = player;
            if (current != null) {
                try {
                    while (playing) {
                        // Fraction of the file played, e.g. 2500 ms into a 10000 ms file publishes
                        // 0.25; onProgressUpdate delivers it on the UI thread.
                        publishProgress((float) current.getCurrentPosition() / duration);
                        Thread.sleep(100L);
                    }
                } catch (Exception e) {
                    // a released player or an interrupted thread just ends the reporting
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // With no completionListener, the end of polling resets the progress display to 0 and
            // signals the end callback.
            if (completionListener == null) {
                Function1<? super Float, Unit> callback = progressCallback;
                if (callback != null) {
                    callback.invoke(0.0f);
                }

                Function0<Unit> end = endCallback;
                if (end != null) {
                    end.invoke();
                }
            }
        }

        @Override
        public void onProgressUpdate(@NotNull Float... values) {

            if (values[0] != null) {
                float progress = values[0].floatValue();
                Function1<? super Float, Unit> callback = progressCallback;
                if (callback != null) {
                    callback.invoke(progress);
                }
            }

        }

    }

    /**
     * Uses its own MediaPlayer, so the loaded player is untouched; returns -1 if the file can't be
     * read or prepared, and releases the probe player in every case.
     */
    public final int getAudioDuration(@NotNull String path) {

        int time = -1;

        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            time = mediaPlayer.getDuration();
        } catch (Exception e) {

            Log.i("AudioPlayer", "getAudioDuration: 读取音频错误");
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }

        return time;
    }


    /**
     * Returns 0 when nothing is playing or the position can't be read; a paused playback still
     * counts as playing here, so it reports the paused position.
     */
    public final int getPlayedTime() {

        try {
            if (!this.playing) {
                return 0;
            }
            // a missing player throws here and ends in the catch below
            return this.player.getCurrentPosition();
        } catch (Exception e) {

            e.printStackTrace();
            Log.i("AudioPlayer", "getPlayedTime: 获取播放时间失败");
            return 0;
        }

    }


    /**
     * Any exception from setDataSource or prepare, including a checked IOException, reaches the
     * caller unchanged. paused is cleared only here, so a fresh load always starts from the
     * beginning.
     */
    public final void load(@NotNull String path) {
        try {
            paused = false;
            MediaPlayer previous = this.player;
            if (previous != null) {
                previous.release();
            }

            MediaPlayer mediaPlayer = new MediaPlayer();
            this.player = mediaPlayer;

            if (mediaPlayer != null) {
                this.progressTask = new PlaybackProgressTask();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                this.duration = mediaPlayer.getDuration();
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Both callbacks are replaced together; onProgressUpdate and onPostExecute read them at call
     * time.
     */
    public final void setListeners(@NotNull Function1<? super Float, Unit> progressListener, @NotNull Function0<Unit> endListener) {
        this.progressCallback = progressListener;
        this.endCallback = endListener;
    }

    /**
     * When paused, this only restarts the player: playing stayed true, so the original poll task
     * is still running and no new one is started.
     */
    public final void play() {

        if (this.paused) {
            MediaPlayer mediaPlayer = this.player;
            if (mediaPlayer != null) {
                mediaPlayer.start();
                return;
            }
        } else {
            MediaPlayer mediaPlayer = this.player;
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }

            // Must be true before the task executes, or its loop would exit at once.
            this.playing = true;

            // Without a progress callback no task runs, so nothing polls the position.
            if (this.progressCallback != null) {
                PlaybackProgressTask task = this.progressTask;
                // A task that already ran, such as after a finished playback, can't run again.
                if (task != null && task.getStatus() != AsyncTask.Status.PENDING) {
                    task = this.progressTask = new PlaybackProgressTask();
                }
                if (task != null) {
                    task.execute(new Void[0]);
                }
            }
        }

    }

    /**
     * The listener runs while playing is still true, so it can stop the player before the flag is
     * cleared.
     */
    @Override
    public void onCompletion(@Nullable MediaPlayer mp) {
        Runnable listener = this.completionListener;
        if (listener != null) {
            listener.run();
        }

        this.playing = false;
    }

    /**
     * Ends the playback as onCompletion does, with playing cleared first so no listener stops the
     * failed player. Returning true marks the error handled, so MediaPlayer doesn't also call
     * onCompletion.
     */
    @Override
    public boolean onError(@Nullable MediaPlayer mp, int what, int extra) {
        Log.d("播放器", "onError: ");
        this.playing = false;
        onCompletion(mp);
        return true;
    }

    // rethrows checked exceptions such as IOException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

/*
 * Sets up microphone capture for a RecorderController host and owns the state that RecordingTask
 * and stopRecording share. The constructor reads the rate, channel mask and encoding from the
 * host's config, builds an AudioRecord, ensures the output file exists, and registers itself as
 * the host's recorder. recording, prepared and startTime together say whether a stop is allowed
 * and what elapsed time to report. The host must be a RecorderController, or the constructor's
 * casts throw ClassCastException.
 */
package app.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import app.base.AppBase;
import org.jetbrains.annotations.NotNull;

import java.io.File;

public final class PCMRecorder {
    public boolean recording;
    public final AppBase host;
    public AudioRecorder transfer;
    public int bufferSize;
    public AudioRecord audioRecord;
    public boolean prepared;
    public String savePath;
    public long startTime;

    public PCMRecorder(@NotNull AppBase host) {
        try {
            this.host = host;
            AudioRecorder config = ((RecorderController) host).config;
            transfer = config;
            int channelConfig = config.channelConfig.value;
            int sampleRate = config.sampleRate.value;
            int encoding = config.encoding.value;
            // Platform minimum in bytes for these settings; RecordingTask reads in chunks of
            // exactly this size, while the AudioRecord gets twice it as internal buffer.
            this.bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding);
            AudioRecord record = new AudioRecord.Builder()
                    .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
                    .setAudioFormat(
                            new AudioFormat.Builder()
                                    .setChannelMask(channelConfig)
                                    .setSampleRate(sampleRate)
                                    .setEncoding(encoding)
                                    .build())
                    .setBufferSizeInBytes(this.bufferSize * 2).build();
            audioRecord = record;
            // prepared stays false when initialization fails, which turns stopRecording into a
            // no-op for this object.
            if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED) {
                logMessage("成功配置录音设备");
                prepared = true;
            } else {
                logMessage("未成功配置录音设备");
            }

            String absPcmFilePath = ((RecorderController) this.host).audioPath;
            File pcmFile = new File(absPcmFilePath);
            // Creates missing parent folders and an empty file so the path exists; RecordingTask
            // later opens it without append, so old contents are replaced.
            if (!pcmFile.exists()) {
                File parentFile = pcmFile.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                pcmFile.createNewFile();
            }
            savePath = absPcmFilePath;

            ((RecorderController) this.host).recorder = this;

            // -1 means "not being timed"; getElapsedTime passes it through unchanged.
            startTime = -1L;
        } catch (Throwable thrown) {
            // Checked exceptions such as an IOException from createNewFile leave the constructor
            // unwrapped.
            throw rethrow(thrown);
        }
    }

    public final long getElapsedTime() {
        long start = startTime;
        // While untimed, returns -1; otherwise milliseconds since start, e.g. start 1000 and now
        // 4500 gives 3500.
        if (start == -1L) {
            return start;
        }
        return System.currentTimeMillis() - startTime;
    }

    public final void logMessage(String message) {
        Log.d("录音模块", "message: " + message);
    }

    public final void stopRecording() {
        // Only an initialized recorder that is running is stopped, so repeated calls do nothing.
        if (prepared && recording) {
            logMessage("录音结束");

            // Stopping changes the recording state, which ends the read loop in RecordingTask.
            audioRecord.stop();
            recording = false;
            startTime = -1L;
            RecorderController controller = (RecorderController) this.host;
            Log.i("RecorderManager", "onStop: 录音结束");
            // StopTask runs through the controller's handler, so the listener's onCancel is called
            // on that handler's thread.
            controller.handler.post(new StopTask(controller));
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is.
        throw (T) thrown;
    }
}

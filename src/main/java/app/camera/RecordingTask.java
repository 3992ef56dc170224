/*
 * Copies raw PCM audio from the recorder's AudioRecord into its file while it keeps recording,
 * then passes the finished file on. Reads happen in chunks of the recorder's bufferSize; each
 * positive read is appended, and a zero or negative read or a stopped recorder ends the loop.
 * After a normal end the file is closed, the transfer's process method gets the path, and
 * ResumeTask is posted to the controller's handler. On an IOException the stream is closed and the
 * recorder is stopped instead.
 */
package app.camera;

import android.media.AudioRecord;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class RecordingTask implements Runnable {
    public final PCMRecorder recorder;

    @Override
    public final void run() {
        // Hands the written recording file to the transfer
        final class TransferCallback extends Lambda<Unit> implements Function0<Unit> {
            @Override
            public Unit invoke() {
                PCMRecorder recorder = RecordingTask.this.recorder;
                AudioRecorder transfer = recorder.transfer;
                if (transfer != null) {
                    transfer.process(Objects.requireNonNull(recorder.savePath));
                }
                return Unit.INSTANCE;
            }

            TransferCallback() {
                super(0);
            }
        }
        Function0<Unit> callback = new TransferCallback();

        recorder.logMessage("子线程" + Thread.currentThread().getName());
        // FileOutputStream without append truncates whatever an earlier recording left at
        // savePath.
        File data = new File(recorder.savePath);
        byte[] tempBuffer = new byte[recorder.bufferSize];
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(new FileOutputStream(data));
            while (true) {
                AudioRecord audioRecord = recorder.audioRecord;
                // The loop runs until stopRecording calls stop, which changes the recording state.
                if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    break;
                }
                AudioRecord current = recorder.audioRecord;
                Integer bufferReadResult;
                if (current != null) {
                    bufferReadResult = current.read(tempBuffer, 0, recorder.bufferSize);
                } else {
                    bufferReadResult = null;
                }
                // A null recorder here only continues; the next pass sees it and breaks.
                if (bufferReadResult == null) {
                    continue;
                }
                // Only the bytes actually read are written, e.g. a read of 640 into a 1280-byte
                // buffer writes 640.
                if (bufferReadResult > 0) {
                    dos.write(tempBuffer, 0, bufferReadResult);
                    continue;
                }
                // A zero count ends the recording as if the stream were finished.
                if (bufferReadResult == 0) {
                    Log.i("录音 PCMRecorder", "saveAudio: 文件已读至末尾");
                    break;
                }
                // Negative counts are AudioRecord error codes; the loop ends and the partial file
                // is kept.
                if (bufferReadResult < 0) {
                    Log.i("录音 PCMRecorder", "saveAudio: 写入录音文件出错");
                    break;
                }
            }
            dos.flush();
            dos.close();
            // Runs on this worker thread, before ResumeTask is posted.
            callback.invoke();
            RecorderController controller = (RecorderController) recorder.host;
            Log.i("RecorderManager", "onRecorded: 录音转码完成");
            controller.handler.post(new ResumeTask(controller));
        } catch (IOException e) {
            e.printStackTrace();
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ignored) {
                }
            }
            // On this path ResumeTask is not posted; stopRecording posts StopTask if the recorder
            // was running.
            recorder.stopRecording();
        }
    }

    public RecordingTask(PCMRecorder recorder) {
        this.recorder = recorder;
    }
}

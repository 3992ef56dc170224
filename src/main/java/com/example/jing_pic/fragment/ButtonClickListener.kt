/*
 * Routes taps on RecordFragment's buttons by an integer code: 0 starts or stops audio recording, 1
 * handles back and 2 saves the image. For code 0, the fragment's mode picks the path. In mode 0 it
 * checks every permission that the hosting CameraActivity lists. It then builds the
 * RecorderController once and starts capture on a background thread. In any other mode it stops
 * the recorder. The owner must be a RecordFragment for every handled code.
 */
package com.example.jing_pic.fragment

import android.content.pm.PackageManager
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.example.jing_pic.R
import com.example.jing_pic.activity.CameraActivity
import com.example.jing_pic.base.JingPicApplication
import app.camera.AudioRecorder
import app.camera.PCMRecorder
import app.camera.PauseTask
import app.camera.RecorderController
import app.camera.RecordingTask
import app.camera.WavFileWriter
import app.camera.listener.RecordProgressAction
import app.camera.listener.RecordStateListener

class ButtonClickListener(private val action: Int, private val owner: Any?) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // 录制按钮0动作交给 Main  监听Action
            0 -> {
                val recordFragment = (owner as RecordFragment?)
                val recordActivity = recordFragment!!.activity as CameraActivity?
                when (recordFragment.mode) {
                    0 -> {
                        // prepare stays true only if every listed permission is granted; the loop
                        // does not stop early, so all of them are checked.
                        var prepare = true
                        var i = 0
                        while (i < recordActivity!!.permissions.size) {
                            val permission = recordActivity.permissions[i]
                            if (ContextCompat.checkSelfPermission(recordActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                                prepare = false
                            }
                            i++
                        }
                        if (prepare) {
                            // The controller and its two listeners are built only on the first
                            // start; later starts reuse them.
                            if (null == recordFragment.recorder) {
                                val wavFileWriter = WavFileWriter(
                                        AudioRecorder.ChannelConfig.ONE, AudioRecorder.SampleRate.MIDDLE, AudioRecorder.Encoding.BIT_16
                                )
                                recordFragment.recorder = RecorderController(
                                        recordFragment.context!!, wavFileWriter, recordFragment.contentView.findViewById<View>(
                                        R.id.recorder_container))
                                PCMRecorder(recordFragment.recorder!!)

                                recordFragment.recorder?.listener = RecordStateListener(recordFragment)
                                recordFragment.recorder?.stateCallback = RecordProgressAction(recordFragment)
                            }

                            // Mode becomes 1 before the start checks below, so the next tap on
                            // this button takes the stop branch even if capture did not begin.
                            recordFragment.setUiMode(1)

                            // Capture starts only when a save path is set, the recorder is
                            // prepared and it is not already recording; otherwise only a message
                            // is logged.
                            recordFragment.recorder?.recorder?.let {
                                if (null == it.savePath) {
                                    it.logMessage("未设置文件保存路径")
                                } else if (!it.prepared || it.recording) {
                                    it.logMessage("无法开启录音")
                                } else {
                                    it.audioRecord!!.startRecording()
                                    // The flag is set right after the AudioRecord starts, so a
                                    // second tap cannot reach this branch again while recording.
                                    it.recording = true
                                    val host: RecorderController = it.host as RecorderController
                                    Log.i("RecorderManager", "onStart: 开始录音")
                                    host.handler.post(PauseTask(host))
                                    it.logMessage("开始录音")
                                    // startTime is set before the capture thread starts, so
                                    // getElapsedTime in the stop branch counts from this point.
                                    it.startTime = System.currentTimeMillis() // 设置开始时间
                                    Thread(RecordingTask(it)).start()
                                }

                            }
                        } else {
                            // The dialog is shown only when it is not already visible, so repeated
                            // taps do not stack it.
                            if (!recordActivity.audioPermissionDialog
                                            .value.isShowing
                            ) {
                                recordActivity.audioPermissionDialog
                                        .value.show()
                            }
                        }
                        return
                    }
                    else -> {
                        recordFragment.recorder?.let { manager ->
                            val elapsedTime = manager.recorder?.getElapsedTime()
                            when {

                                // A recording shorter than 5000 ms, for example 3200 ms, shows a
                                // toast and sets initialized before stopping; 5000 ms or more just
                                // stops.
                                elapsedTime!! < 5000 ->
                                {
                                    val context = JingPicApplication.mInstance
                                    showToast(context, "录音时长需要超过5秒哦")
                                    manager.initialized = true;
                                    manager.recorder?.stopRecording()

                                }
                                else -> {
                                    manager.recorder?.stopRecording()
                                }


                            }
                        }




                    }
                }


            }
            // 返回按钮动作交给 Main 监听Action
            1 -> (owner as RecordFragment).onBackPressed()

            // Codes 1 and 2 cast owner without a null check, so a null owner throws here.
            2 -> (owner as RecordFragment).saveImage()

            else -> {}
        }
    }

}

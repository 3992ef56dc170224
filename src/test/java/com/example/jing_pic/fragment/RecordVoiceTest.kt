/*
 * Drives the photo screen's voice recorder under Robolectric, opening CameraActivity on a small
 * JPEG and feeding a synthetic microphone through ShadowAudioRecord. Each test calls open first,
 * which builds the activity and keeps fragment and activity for the later steps. record then taps
 * post_record twice to make one take of a chosen length. The tests follow the fragment's mode and
 * its recorder's state numbers as a take is refused, capped, played, paused, voice-changed and
 * discarded. Background work is awaited by polling with waitUntil, which drains the main looper
 * between tries.
 */
package com.example.jing_pic.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.example.jing_pic.R
import com.example.jing_pic.activity.CameraActivity
import com.example.jing_pic.view.VoiceView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import kotlin.math.sin

/** Jobs 8-10 on the photo screen as the app opens it: CameraActivity from=11 with a picture. */
@RunWith(RobolectricTestRunner::class)
class RecordVoiceTest {
    private lateinit var activity: CameraActivity
    private lateinit var fragment: RecordFragment
    private val main get() = shadowOf(Looper.getMainLooper())

    /** The microphone: a 440 Hz tone, 16 kHz 16-bit mono, of [bytes] bytes; then it waits for the stop. */
    inner class Mic(@Volatile var bytes: Int) : ShadowAudioRecord.AudioRecordSource {
        // Sample counter kept across calls, so the sine wave carries on where the previous read
        // stopped.
        private var t = 0
        // bytes is polled from the test thread by waitUntil while reads drain it here, which is
        // why it is @Volatile.
        override fun readInByteArray(b: ByteArray, off: Int, size: Int, blocking: Boolean): Int {
            // Once the budget is spent, waits in 5 ms steps and returns 0 only after the recorder
            // reports that it stopped; while recorder or its inner recorder is null the comparison
            // is not false, so it keeps waiting.
            while (bytes <= 0) if (fragment.recorder?.recorder?.recording == false) return 0 else Thread.sleep(5)
            // Takes the smaller of the request and the budget, cleared to even so that no 16-bit
            // sample is split: size 1023 with 5000 left gives 1022.
            val n = minOf(size, bytes) and 1.inv()
            for (i in off until off + n step 2) {
                // Sample t of a 440 Hz sine at 16000 samples a second, amplitude 8000, inside the
                // 16-bit range.
                val s = (8000 * sin(2 * Math.PI * 440 * t++ / 16000)).toInt()
                // Little-endian, low byte first, as 16-bit PCM stores samples.
                b[i] = s.toByte(); b[i + 1] = (s shr 8).toByte()
            }
            bytes -= n
            return n
        }
    }

    private fun open(grant: Boolean = true) {
        System.setProperty("jingpic.server.url", "http://127.0.0.1:9/")
        val app = RuntimeEnvironment.getApplication()
        val pic = File(app.cacheDir, "photo.jpg")
        // A 40 by 60 JPEG at quality 90 becomes the picture that the screen opens with.
        pic.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val intent = android.content.Intent(app, CameraActivity::class.java).putExtra("from", 11).putExtra("path", pic.path)
        val screen = Robolectric.buildActivity(CameraActivity::class.java, intent).create().start()
        fragment = screen.get().supportFragmentManager.fragments.first() as RecordFragment
        // the photo upload (400 ms after showPhoto) is another job: drop it so its error screen can't replace this one
        fragment.handler.removeCallbacksAndMessages(null)
        activity = screen.postCreate(null).resume().visible().get()
        main.idle()
        // Passing grant = false leaves the microphone permission to the dialog flow in the first
        // test.
        if (grant) shadowOf(app).grantPermissions(*activity.permissions)
    }

    /**
     * Registers a duration of ms and zero preparation delay for path, so ShadowMediaPlayer can
     * prepare and play that file.
     */
    private fun playable(path: String, ms: Int) = ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(ms, 0))

    private fun waitUntil(done: () -> Boolean) {
        // Up to 500 tries 10 ms apart, idling the main looper after each sleep, so it gives up
        // after about five seconds.
        repeat(500) { if (done()) return; Thread.sleep(10); main.idle() }
        throw AssertionError("timed out")
    }

    /** Records a take of [ms] from the mic, stopping it with a second tap on post_record. */
    private fun record(ms: Int) {
        val wav = File(activity.externalCacheDir, "audio.wav").path
        playable(wav, ms)
        // 32 bytes per millisecond, from 16000 samples a second at two bytes each: 6000 ms gives
        // 192000 bytes.
        val mic = Mic(ms * 32)
        ShadowAudioRecord.setSource(mic)
        val button = fragment.contentView.findViewById<View>(R.id.post_record)
        button.performClick()
        assertEquals(1, fragment.mode)
        // Moves startTime back by ms, so the take already counts as ms long without waiting in
        // real time.
        fragment.recorder!!.recorder.startTime -= ms
        main.idle()
        // The stopping tap waits until the mic has handed over its whole budget, so the file holds
        // exactly ms of audio.
        waitUntil { mic.bytes == 0 }
        button.performClick()
        waitUntil { fragment.mode != 1 }
    }

    /**
     * Removes the Mic so that a source set by one test does not feed the next one.
     */
    @After
    fun clear() = ShadowAudioRecord.clearSource()

    @Test
    fun recordsTakeAsWavAndMovesToMode2() {
        open(grant = false)
        val button = fragment.contentView.findViewById<View>(R.id.post_record)
        // Without the grant, tapping post_record shows the microphone permission dialog instead of
        // recording.
        button.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.permission_mic_close).performClick()
        assertFalse(dialog.isShowing)
        button.performClick()
        dialog.findViewById<View>(R.id.permission_mic_btn).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(android.Manifest.permission.RECORD_AUDIO, shadowOf(activity).lastRequestedPermission.requestedPermissions.last())
        assertEquals(0, fragment.mode)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*activity.permissions)
        record(6000)
        val controller = fragment.recorder!!
        val wav = File(controller.convertedPath)
        // A 44-byte WAV header plus 6 seconds at 32000 bytes a second gives 192044 bytes.
        assertEquals(44 + 6 * 32000L, wav.length())
        assertEquals(2, fragment.mode)
        assertEquals(wav.path, fragment.audioPath)
        assertEquals(wav.path, fragment.transferAudioPath)
        assertEquals("0:06", fragment.contentView.findViewById<TextView>(R.id.time_count_2).text)
        assertEquals(View.VISIBLE, fragment.contentView.findViewById<View>(R.id.transfer_layout).visibility)
    }

    @Test
    fun takeUnderFiveSecondsIsRefused() {
        open()
        // 2000 ms is under five seconds, so the take is refused with a toast whose custom view
        // holds the message.
        record(2000)
        assertEquals("录音时长需要超过5秒哦", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast_content).text)
        assertEquals(0, fragment.mode)
        assertEquals(10, fragment.recorder!!.state)
    }

    @Test
    fun twentySecondsStopTheTake() {
        open()
        // 640000 bytes is enough tone for twenty seconds, so the mic does not run dry before the
        // limit stops it.
        ShadowAudioRecord.setSource(Mic(20 * 32000))
        playable(File(activity.externalCacheDir, "audio.wav").path, 20000)
        fragment.contentView.findViewById<View>(R.id.post_record).performClick()
        val recorder = fragment.recorder!!.recorder
        main.idle()
        assertTrue(recorder.recording)
        // Backdates the start by 20001 ms, one past twenty seconds, so the next tick sees the
        // limit and stops without a tap.
        recorder.startTime -= 20001
        main.idleFor(Duration.ofMillis(100))
        assertFalse(recorder.recording)
        waitUntil { fragment.mode == 2 }
        assertEquals(12, fragment.recorder!!.state)
    }

    @Test
    fun playsPausesResumesAndReRecords() {
        open()
        record(6000)
        val controller = fragment.recorder!!
        val view = fragment.contentView
        val play = view.findViewById<View>(R.id.recorder_btn)
        play.performClick()
        assertEquals(13, controller.state)
        assertTrue(controller.audioPlayer.player.isPlaying)
        assertEquals(75, view.findViewById<VoiceView>(R.id.voiceView).rightOffset)
        // Two seconds of looper time; waitUntil then lets the shown time reach 0:02.
        main.idleFor(Duration.ofMillis(2000))
        waitUntil { view.findViewById<TextView>(R.id.time_count_2).text == "0:02" }
        play.performClick()
        assertEquals(14, controller.state)
        play.performClick()
        assertEquals(13, controller.state)
        // With 4500 ms more, playback passes the registered 6000 ms, so the shadow player
        // completes and shows 0:06.
        main.idleFor(Duration.ofMillis(4500))
        assertEquals(15, controller.state)
        assertEquals("0:06", view.findViewById<TextView>(R.id.time_count_2).text)

        play.performClick()
        // Tapping time_count_1 asks to discard the take, and confirming stops the player, resets
        // the count and returns to mode 0.
        view.findViewById<View>(R.id.time_count_1).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.dialog_positive).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(controller.audioPlayer.playing)
        assertEquals("0:00", view.findViewById<TextView>(R.id.time_count_1).text)
        assertEquals(View.INVISIBLE, play.visibility)
        assertEquals(0, fragment.mode)
    }

    @Test
    fun voiceChangesWriteAndPlayChangedWavs() {
        open()
        record(6000)
        val controller = fragment.recorder!!
        val original = File(controller.convertedPath).readBytes()
        val panel = fragment.contentView.findViewById<View>(R.id.transfer_layout)
        for ((button, label, name) in listOf(Triple(R.id.lolita_iv, R.id.lolita_tv, "lolita.wav"),
                Triple(R.id.uncle_iv, R.id.uncle_tv, "uncle.wav"), Triple(R.id.weird_iv, R.id.weird_tv, "weird.wav"))) {
            val out = File(activity.externalCacheDir, name)
            // The changed file is registered before the tap so that its playback can start at
            // once.
            playable(out.path, 6000)
            panel.findViewById<View>(button).performClick()
            // Beyond its 44-byte header, the changed file must differ from the recorded bytes.
            assertTrue(out.length() > 44 && !out.readBytes().contentEquals(original))
            assertEquals(out.path, fragment.transferAudioPath)
            assertEquals(13, controller.state)
            assertTrue(controller.audioPlayer.player.isPlaying)
            assertEquals(Color.parseColor("#FF9595"), panel.findViewById<TextView>(label).currentTextColor)
        }
        panel.findViewById<View>(R.id.origin_iv).performClick()
        assertEquals(13, controller.state)
        assertEquals(View.INVISIBLE, panel.findViewById<View>(R.id.weird_circle).visibility)
    }

    @Test
    fun voiceViewWaitsForANonEmptySize() {
        val voice = VoiceView(RuntimeEnvironment.getApplication())
        voice.measure(0, 0) // unspecified: a zero size, as a scrolling parent's first pass gives
        assertFalse(voice.initialized)
        val exactly = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        // Initialization waits for the first non-empty size, which is the exact 300 by 60.
        voice.measure(exactly(300), exactly(60))
        assertTrue(voice.initialized)
    }
}

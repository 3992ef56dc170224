/*
 * Checks, under Robolectric, the time text of RecorderController and the WAV file WavFileWriter
 * builds from raw PCM. It also checks the -1 result the converters give for absent or non-WAV
 * input, and that AudioPlayer replays a loaded file and ends playback on an error. The playback
 * test registers media info for its path with ShadowMediaPlayer, so it does not depend on that
 * file's content.
 */
package app.camera

import android.media.MediaPlayer
import android.os.Looper
import android.view.LayoutInflater
import com.example.jing_pic.R
import com.example.myapplication.Transfer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** The rules the record, playback and voice-change jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RecorderRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun formatTimeRoundsHalfSecondsUp() {
        val view = LayoutInflater.from(app).inflate(R.layout.record_fragment, null)
        val controller = RecorderController(app, WavFileWriter(AudioRecorder.ChannelConfig.ONE,
                AudioRecorder.SampleRate.MIDDLE, AudioRecorder.Encoding.BIT_16), view)
        // 1499 ms shows 0:01 and 1500 ms shows 0:02, so a half second rounds up. 9500 ms gives
        // 0:10, and a negative time shows 0:00.
        assertEquals(listOf("0:01", "0:02", "0:10", "0:20", "0:00"),
                listOf(1499, 1500, 9500, 20000, -1).map { controller.formatTime(it) })
    }

    @Test
    fun wavHeaderMatchesTheRecordingFormat() {
        // Counting byte values make the payload distinguishable, so it can be compared byte for
        // byte after the 44-byte header.
        val pcm = File(app.cacheDir, "take.pmc").apply { writeBytes(ByteArray(3200) { it.toByte() }) }
        // process writes its output beside the input, with the same base name and a .wav
        // extension, which is the file read next.
        WavFileWriter(AudioRecorder.ChannelConfig.ONE, AudioRecorder.SampleRate.MIDDLE, AudioRecorder.Encoding.BIT_16).process(pcm.path)
        val wav = File(app.cacheDir, "take.wav").readBytes()
        val b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(wav, 0, 4))
        // The RIFF size is the file length minus 8: the 36 header bytes after this field plus the
        // 3200 data bytes.
        assertEquals(36 + 3200, b.getInt(4))
        assertEquals("WAVEfmt ", String(wav, 8, 8))
        // fmt size, PCM, mono, 16 kHz, byte rate, block align, bits
        assertEquals(listOf(16, 1, 1, 16000, 32000, 2, 16),
                listOf(b.getInt(16), b.getShort(20).toInt(), b.getShort(22).toInt(), b.getInt(24), b.getInt(28),
                        b.getShort(32).toInt(), b.getShort(34).toInt()))
        assertEquals("data", String(wav, 36, 4))
        assertEquals(3200, b.getInt(40))
        assertEquals(pcm.readBytes().toList(), wav.copyOfRange(44, wav.size).toList())
    }

    @Test
    fun missingOrUnreadableInputGivesMinusOne() {
        var result: Pair<Int, String>? = null
        AudioConverter.INSTANCE.initBasePath(app).convert(File(app.cacheDir, "none.wav").path, "lolita.wav", 1) { what, msg ->
            result = what to msg
        }
        // A missing input is reported through the callback, not thrown, with what set to -1 and
        // the message shown.
        assertEquals(-1 to "文件不存在", result)
        val notWav = File(app.cacheDir, "note.txt").apply { writeText("not a wav") }
        // A readable file that does not hold WAV data also yields -1 from Transfer.transfer.
        assertEquals(-1, Transfer.transfer(notWav.path, File(app.cacheDir, "out.wav").path, 1))
    }

    @Test
    fun playerPlaysAgainWithoutReloadAndAnErrorEndsThePlayback() {
        val path = File(app.cacheDir, "take.wav").path
        // MediaInfo(1000, 0) gives the shadow player a 1000 ms duration and no preparation delay,
        // so idling for 1200 ms plays the file to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(1000, 0))
        val player = AudioPlayer()
        var ends = 0
        // endsReach idles the main looper up to 200 times, 10 ms apart, until the end count
        // reaches n, then returns the count. This allows about two seconds for the end callback to
        // arrive.
        val endsReach = { n: Int -> repeat(200) { if (ends < n) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }; ends }
        player.load(path)
        player.setListeners({ _ -> Unit }, { ends++; Unit })
        player.play()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        assertEquals(1, endsReach(1))

        // This second play follows no new load, so the finished player must be reused.
        player.play()
        assertTrue(player.playing && player.player.isPlaying)
        // An error raised through the shadow's listener must clear playing and fire the end
        // listener a second time.
        shadowOf(player.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        assertFalse(player.playing)
        assertEquals(2, endsReach(2))
    }
}

/*
 * Tests CameraModel under Robolectric with the JpegFrame shadow, which model() primes with cameras
 * before each model is built on a dummy SurfaceTexture. The tests cover the preview size choice,
 * how a captured frame is cropped and turned for each lens, and that opening one lens closes the
 * other. Camera results come through the main looper, so each step is followed by idling it.
 */
package app.camera

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraDevice
import android.util.Size
import com.example.jing_pic.fragment.JpegFrame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [JpegFrame::class])
class CameraModelTest {
    private fun model(): CameraModel {
        JpegFrame.addCameras()
        return CameraModel(RuntimeEnvironment.getApplication(), SurfaceTexture(0))
    }

    @Test
    fun selectPreviewSizeTakesFirst4to3StrictlyInsideBoundsElseSquare() {
        val m = model()
        val sizes = arrayOf(Size(1920, 1080), Size(2000, 1500), Size(1000, 750), Size(1440, 1080), Size(1600, 1200))
        assertEquals(Size(1440, 1080), m.selectPreviewSize(m.backCameraMode, 2000, 1000, sizes))
        // With no 4:3 size available the result is a square on the smaller bound: 1000x1000 for
        // bounds 2000x1000, and 400x400 for 2560x400 with a null list.
        assertEquals(Size(1000, 1000), m.selectPreviewSize(m.backCameraMode, 2000, 1000, arrayOf(Size(1920, 1080))))
        assertEquals(Size(400, 400), m.selectPreviewSize(m.backCameraMode, 2560, 400, null))
        assertNull(m.selectPreviewSize(10, 2000, 1000, sizes))
    }

    /** Corners of the shot as "red green" bits: top-left, top-right. */
    private fun shoot(m: CameraModel, cameraType: Int): String {
        m.openCamera(cameraType)
        ShadowLooper.idleMainLooper()
        // 160x80 frame: red grows to the right, green downwards
        val frame = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888)
        // Red rises from 0 at x=0 to 255 at x=159, and green from 0 at y=0 to 255 at y=79. Each
        // frame corner therefore has its own bit pair: top-left 00, top-right 10, bottom-left 01,
        // bottom-right 11.
        for (x in 0 until 160) for (y in 0 until 80) frame.setPixel(x, y, Color.rgb(x * 255 / 159, y * 255 / 79, 0))
        JpegFrame.jpeg = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
        var shot: Bitmap? = null
        m.onBitmapListener = { b: Bitmap -> shot = b }
        // Posting an empty canvas to imageSurface makes the model produce a shot, which reaches
        // onBitmapListener once the looper is idled.
        m.imageSurface.unlockCanvasAndPost(m.imageSurface.lockCanvas(null))
        ShadowLooper.idleMainLooper()
        val s = shot!!
        // The 160x80 frame is cut to a square the size of its shorter side.
        assertEquals(80 to 80, s.width to s.height)
        // Pixels are sampled 2 px in from the edges, and a channel above 128 counts as 1.
        return listOf(s.getPixel(2, 2), s.getPixel(77, 2)).joinToString(" ") { c ->
            "${if (Color.red(c) > 128) 1 else 0}${if (Color.green(c) > 128) 1 else 0}"
        }
    }

    @Test
    fun backShotIsLeftSquareTurnedRightFrontShotIsRightSquareTurnedLeftAndMirrored() {
        val m = model()
        // back: the left 80x80 turned 90° clockwise, the frame's bottom-left corner at the top-left
        assertEquals("01 00", shoot(m, 11))
        m.cameraDevice.close()
        // front: the right 80x80 turned 270° and mirrored, the frame's bottom-right corner at the top-left
        assertEquals("11 10", shoot(m, 10))
    }

    @Test
    fun openingTheOtherLensClosesTheOneOpenBefore() {
        val m = model()
        m.openCamera(11)
        ShadowLooper.idleMainLooper()
        val back = m.cameraDevice
        m.openCamera(10)
        ShadowLooper.idleMainLooper()
        // The second open yields the device with id "1". The earlier device was closed, so
        // building a request on it throws.
        assertEquals("1", m.cameraDevice.id)
        assertThrows(IllegalStateException::class.java) { back.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW) }
    }
}

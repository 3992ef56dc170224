/*
 * Drives the camera screen through Robolectric's camera shadows. JpegFrame supplies a back and a
 * front camera and makes every image from a reader surface carry the bytes in jpeg as its only
 * plane. The single test opens the preview on the front lens, walks the flash menu, the tips popup
 * and the lens switch, then pauses and resumes and checks the album and back buttons. It then
 * fires the shutter, posts one frame and expects the record screen with a square saved photo.
 * Because the record screen uploads the shot, the server property points at a fail-fast local
 * MockWebServer throughout.
 */
package com.example.jing_pic.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.Image
import android.net.Uri
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import com.example.jing_pic.R
import com.example.jing_pic.activity.AlbumsActivity
import com.example.jing_pic.activity.CameraActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer

/** Frames from the reader's surface carry [jpeg] in plane 0, as a camera's JPEG stream does. */
@Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
class JpegFrame : ShadowImageReader.ShadowSurfaceImage() {
    /**
     * Replaces the image's planes with one plane whose buffer wraps the current jpeg bytes, with
     * both strides 0.
     */
    @Implementation
    protected fun getPlanes(): Array<Image.Plane> = arrayOf(object : Image.Plane() {
        override fun getRowStride() = 0
        override fun getPixelStride() = 0
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
    })

    companion object {
        // Empty until the test sets it just before posting a frame; it is read each time a plane's
        // buffer is asked for.
        var jpeg = ByteArray(0)

        /** The device: a back camera "0" and a front camera "1" in Robolectric's camera manager. */
        fun addCameras() {
            val app = RuntimeEnvironment.getApplication()
            // The camera permission is granted here so the fragment may open a camera.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            val manager = shadowOf(app.getSystemService(CameraManager::class.java))
            // Id 0 faces back and id 1 faces front, the ids the test expects after each switch.
            for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT)) {
                val c = ShadowCameraCharacteristics.newCameraCharacteristics()
                shadowOf(c).set(CameraCharacteristics.LENS_FACING, facing)
                manager.addCamera(id, c)
            }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [JpegFrame::class])
class CameraFragmentTest {
    @Test
    fun previewFlashTipsSwitchShutterAndAlbum() {
        // the photo screen uploads the shot once its delay passes: to a local server, not the app's
        val server = MockWebServer().apply { (dispatcher as QueueDispatcher).setFailFast(true); start() }
        // With fail-fast on and nothing enqueued, each request gets an immediate error response
        // instead of waiting.
        System.setProperty("jingpic.server.url", server.url("/").toString())
        JpegFrame.addCameras()
        val app = RuntimeEnvironment.getApplication()
        // from set to 10 puts CameraFragment in the post_fragment container.
        val screen = Robolectric.buildActivity(CameraActivity::class.java,
            Intent(app, CameraActivity::class.java).putExtra("from", 10)).setup()
        val activity = screen.get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.post_fragment) as CameraFragment
        val view = fragment.contentView
        // The availability callback is called by hand with a 1080x1920 size; the idle that follows
        // lets the camera open and the preview session start.
        val preview = view.findViewById<TextureView>(R.id.preView).apply { setSurfaceTexture(SurfaceTexture(0)) }
        preview.surfaceTextureListener!!.onSurfaceTextureAvailable(preview.surfaceTexture!!, 1080, 1920)
        ShadowLooper.idleMainLooper()
        var model = fragment.cameraModel!!
        assertEquals("1", model.cameraDevice.id) // the front lens, its preview session started
        assertTrue(model.captureSession != null)

        // flash menu: auto, torch, off
        val lens = view.findViewById<ImageView>(R.id.len_setting)
        // Each triple is a menu item, the capture mode it must set and the icon tag the lens
        // button must then carry, e.g. the torch item sets mode 1 and the on icon.
        for ((item, mode, icon) in listOf(Triple(R.id.len_shane, 3, R.drawable.auto),
                Triple(R.id.len_torch, 1, R.drawable.on), Triple(R.id.len_close, 2, R.drawable.off))) {
            lens.performClick()
            val menu = fragment.lenSettingPopup!!
            menu.contentView.findViewById<View>(item).performClick()
            assertEquals(mode, model.captureState.captureMode)
            assertEquals(icon, lens.getTag(R.id.imageUncheck))
            // Each choice also closes the menu.
            assertTrue(!menu.isShowing)
        }

        // tips open and close
        view.findViewById<ImageView>(R.id.tip_btn).performClick()
        assertTrue(fragment.tipPopup!!.isShowing)
        fragment.tipPopup!!.contentView.findViewById<ImageView>(R.id.tip_cancel).performClick()
        assertTrue(!fragment.tipPopup!!.isShowing)

        // switch to the back lens and back again
        val switch = view.findViewById<ImageView>(R.id.switchCamera)
        // Switching to the back lens shows the flash button, and switching back to the front hides
        // it again.
        switch.performClick(); ShadowLooper.idleMainLooper()
        assertEquals("0", model.cameraDevice.id)
        assertEquals(View.VISIBLE, lens.visibility)
        switch.performClick(); ShadowLooper.idleMainLooper()
        assertEquals("1", model.cameraDevice.id)
        assertEquals(View.INVISIBLE, lens.visibility)

        // a dialog over the screen pauses it without stopping it; the camera closes and opens again
        screen.pause()
        // Pausing clears the fragment's model and releases the preview surface of the old model,
        // which model still refers to.
        assertTrue(fragment.cameraModel == null && !model.previewSurface.isValid)
        screen.resume(); ShadowLooper.idleMainLooper()
        // Resume builds a new model, which reopens the front lens that was in use.
        model = fragment.cameraModel!!
        assertEquals("1", model.cameraDevice.id)

        // album
        view.findViewById<ImageView>(R.id.openAlbum).performClick()
        // The album button starts AlbumsActivity for result with request code 102.
        val album = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AlbumsActivity::class.java.name, album.intent.component!!.className)
        assertEquals(102, album.requestCode)

        // back closes
        Robolectric.buildActivity(CameraActivity::class.java, Intent(app, CameraActivity::class.java).putExtra("from", 10))
            .setup().get().let { a ->
                (a.supportFragmentManager.findFragmentById(R.id.post_fragment) as CameraFragment)
                    .contentView.findViewById<ImageView>(R.id.camera_back).performClick()
                // A second camera screen is used so the first stays open for the shutter step; its
                // back button finishes it.
                assertTrue(a.isFinishing)
            }

        // shutter: the device delivers a 640x480 JPEG on the reader's surface
        view.findViewById<ImageView>(R.id.takePhoto_btn).performClick()
        // The JPEG is set after the shutter tap and before a frame is posted, so the frame the
        // shutter waits for carries it.
        JpegFrame.jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // Posting an empty canvas on the reader's surface delivers one frame, whose plane holds
        // the 640x480 JPEG through the shadow.
        val surface = model.imageSurface
        surface.unlockCanvasAndPost(surface.lockCanvas(null))
        ShadowLooper.idleMainLooper()
        // The saved frame makes the activity replace the camera fragment with RecordFragment.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.post_fragment) is RecordFragment)
        // single fails unless exactly one cache file name starts with photo_.
        val saved = app.cacheDir.listFiles()!!.single { it.name.startsWith("photo_") }
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(saved.path, size)
        // Only the bounds are decoded; the 640x480 frame was saved as 480x480.
        assertEquals(480 to 480, size.outWidth to size.outHeight)
        // leaving the camera screen released the preview surface with the camera
        assertTrue(!model.previewSurface.isValid)

        // a picture from the albums may come back as a file Uri; it opens the photo screen
        Robolectric.buildActivity(CameraActivity::class.java, Intent(app, CameraActivity::class.java).putExtra("from", 10))
            .setup().get().let { a ->
                (a.supportFragmentManager.findFragmentById(R.id.post_fragment) as CameraFragment)
                    .contentView.findViewById<ImageView>(R.id.openAlbum).performClick()
                // A one-byte file is enough, because only the file Uri's route to the photo screen
                // is checked.
                val picked = Uri.fromFile(File(app.cacheDir, "picked.jpg").apply { writeBytes(ByteArray(1)) })
                // Hands RESULT_OK and the file Uri back to the album request that the tap just
                // started.
                shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
                // Commits the fragment switch the result queued, so the container can be checked
                // at once.
                a.supportFragmentManager.executePendingTransactions()
                assertTrue(a.supportFragmentManager.findFragmentById(R.id.post_fragment) is RecordFragment)
            }
        // Stops the server after every step that could upload.
        server.shutdown()
    }
}

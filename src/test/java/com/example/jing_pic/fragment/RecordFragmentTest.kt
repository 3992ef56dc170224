/*
 * Exercises the photo result screen against a MockWebServer. Its dispatcher serves fixed JSON for
 * the image upload and the merge call, serves any other path from the files map, and records each
 * request's path and body in requests. Tests change imageAnswer, mergeAnswer or mergeGate before
 * opening the screen to steer the answers. openPhoto starts CameraActivity with from set to 11 and
 * a 4x4 PNG; openResultMode waits for the processed picture, sets two WAV files and switches to
 * mode 2. waitFor advances the main looper while background calls finish, and uncaught worker
 * exceptions are collected in crashes.
 */
package com.example.jing_pic.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.camera.ApiClient
import app.network.ServerPaths
import com.example.jing_pic.R
import com.example.jing_pic.activity.CameraActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Jobs 7, 11, 12 and 13 through CameraActivity (from=11) and the real RecordFragment. */
@RunWith(RobolectricTestRunner::class)
class RecordFragmentTest {
    private val server = MockWebServer()
    /**
     * Keys are paths without a leading slash, as the dispatcher joins segments; an unknown path
     * gets 404.
     */
    private val files = mutableMapOf<String, ByteArray>()
    /**
     * A concurrent list, because the server's threads add to it while the test thread reads.
     */
    private val requests = CopyOnWriteArrayList<String>()
    private val crashes = CopyOnWriteArrayList<Throwable>()
    /**
     * A count of zero by default, so the merge answer is not held back; volatile because the
     * dispatcher thread reads it.
     */
    @Volatile private var mergeGate = CountDownLatch(0)
    /**
     * The upload answer names result/pic.png, the path that openPhoto serves an 8x8 PNG from.
     */
    private var imageAnswer = """{"code":200,"msg":"ok","info":{"url":"result/pic.png"}}"""
    /**
     * The video path and the joined serverIP and h5 path give the video and share link the tests
     * check.
     */
    private var mergeAnswer = """{"code":200,"msg":"ok","data":{"videoResultUrl":"video/v.mp4",
        "h5ResultUrl":"h5/v.html","serverIP":"http://share.host/"}}"""

    @Before
    fun startServer() {
        // Bugly's handler would end the test VM on a crash in a worker thread; print it instead.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace(); crashes += e }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Segments joined with slashes, e.g. a request for /result/pic.png gives the key
                // result/pic.png.
                val path = request.requestUrl!!.pathSegments.joinToString("/")
                // Reading the body consumes it; the entry is the path, a space and the whole
                // multipart body, which the tests search for form field names.
                requests += path + " " + request.body.readUtf8()
                // The merge answer is held until mergeGate opens or 5 seconds pass, which lets a
                // test leave the screen while the call is in flight.
                return when (path) {
                    "jinghua/onlyimageupload" -> MockResponse().setBody(imageAnswer)
                    "jinghua/mergeimageandsound" -> MockResponse().setBody(mergeAnswer).also { mergeGate.await(5, TimeUnit.SECONDS) }
                    else -> files[path]?.let { MockResponse().setBody(Buffer().write(it)) } ?: MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        // Points the app's client at this server for the test.
        System.setProperty(ApiClient.SERVER_URL_PROPERTY, server.url("/").toString())
    }

    @After
    fun stopServer() {
        System.setProperty(ApiClient.SERVER_URL_PROPERTY, "http://127.0.0.1:9/")
        server.shutdown()
    }

    /**
     * A PNG of size by size pixels, used for the 4x4 photo and the 8x8 processed picture.
     */
    private fun png(size: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    private fun waitFor(cond: () -> Boolean) {
        repeat(300) {
            // Advances the main looper's clock 50 ms a round so posted and delayed tasks run, for
            // up to 300 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * The text of the latest toast's custom view; with no toast the chain yields null, and
     * toString turns it into the string null.
     */
    private fun lastToast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_content)?.text.toString()

    /** Opens the photo screen with a 4x4 photo; the server's processed picture is 8x8. */
    private fun openPhoto(): Pair<CameraActivity, RecordFragment> {
        // Served at the path the upload answer names.
        files["result/pic.png"] = png(8)
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png").apply { writeBytes(png(4)) }
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraActivity::class.java)
            .putExtra("from", 11).putExtra("path", photo.path)
        val activity = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        // The first fragment is the RecordFragment built from the path extra.
        return activity to activity.supportFragmentManager.fragments.first() as RecordFragment
    }

    /** Photo uploaded and processed picture shown, then mode 2 with two written WAV takes. */
    private fun openResultMode(): Pair<CameraActivity, RecordFragment> {
        val (activity, fragment) = openPhoto()
        // canDownload turns true once the processed picture has arrived.
        waitFor { fragment.canDownload }
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // Two 64-byte files, filled with 1 and 2, are set as audioPath and transferAudioPath, the
        // files that the merge request sends.
        fragment.audioPath = File(dir, "audio.wav").apply { writeBytes(ByteArray(64) { 1 }) }.path
        fragment.transferAudioPath = File(dir, "lolita.wav").apply { writeBytes(ByteArray(64) { 2 }) }.path
        // Mode 2 shows the download and share buttons that the tests below press.
        fragment.setUiMode(2)
        return activity to fragment
    }

    @Test
    fun photoIsUploadedProcessedPictureShownAndSaved() {
        val (_, fragment) = openPhoto()
        val download = fragment.contentView.findViewById<ImageView>(R.id.image_download)
        waitFor { download.visibility == View.VISIBLE }
        // The first request is the upload, and it carries the photo in the originalImageFile form
        // field.
        assertTrue(requests[0].startsWith("jinghua/onlyimageupload") && "name=\"originalImageFile\"" in requests[0])
        // The fragment keeps the last segment of the returned url.
        assertEquals("pic.png", fragment.uploadImageName)
        val shown = fragment.contentView.findViewById<ImageView>(R.id.image_body).drawable as BitmapDrawable
        // A width of 8 shows that the processed picture is displayed, not the 4x4 photo.
        assertEquals(8, shown.bitmap.width)

        download.performClick()
        val saved = File(ServerPaths.picturePath, fragment.imageName)
        // The file saved under picturePath holds exactly the served bytes.
        assertTrue(saved.readBytes().contentEquals(files["result/pic.png"]))
        assertEquals("图片下载至图库", lastToast())
    }

    @Test
    fun failedUploadShowsErrorScreenWhoseBackCloses() {
        // A non-200 code in the upload answer.
        imageAnswer = """{"code":500,"msg":"busy"}"""
        val (activity, _) = openPhoto()
        // The failure replaces the photo screen with ErrorFragment.
        waitFor { activity.supportFragmentManager.fragments.firstOrNull() is ErrorFragment }
        val error = activity.supportFragmentManager.fragments.first() as ErrorFragment
        error.contentView.findViewById<View>(R.id.top_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun downloadSavesVideoOnceAndBackAsksOnlyBefore() {
        files["video/v.mp4"] = "VIDEO".toByteArray()
        val (activity, fragment) = openResultMode()
        // Before the video is saved, back asks first, and the negative button keeps the screen
        // open.
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.dialog_negative).performClick()
        assertTrue(!dialog.isShowing && !activity.isFinishing)

        fragment.contentView.findViewById<View>(R.id.download_btn).performClick()
        // videoDownloaded is set after the merge call and the video fetch have both finished.
        waitFor { fragment.videoDownloaded }
        // single means exactly one merge request was sent.
        val merge = requests.single { it.startsWith("jinghua/mergeimageandsound") }
        listOf("resultImageName", "originalSoundFile", "processSoundFile", "soundTime")
            .forEach { assertTrue(it, "name=\"$it\"" in merge) }
        // The merge request names the processed picture from the upload answer.
        assertTrue("pic.png" in merge)
        assertTrue(File(ServerPaths.videoPath).listFiles()!!.any { it.readText() == "VIDEO" })
        assertEquals("视频下载成功，已保存至图库", lastToast())

        // A second tap only shows a toast; the count below shows that the video path was fetched
        // once.
        fragment.contentView.findViewById<View>(R.id.download_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("视频已下载过啦", lastToast())
        assertEquals(1, requests.count { it.startsWith("video/v.mp4") })

        // Once the video is saved, back finishes the screen without a dialog.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedMergeOrVideoDownloadToastsAndResetsButtons() {
        // First round: the merge call fails.
        mergeAnswer = """{"code":500,"msg":"busy"}"""
        val (_, fragment) = openResultMode()
        val download = fragment.contentView.findViewById<View>(R.id.download_btn)
        download.performClick()
        // Waits for the failure toast and for the button to be visible again; it must also be
        // clickable.
        waitFor { ShadowToast.getLatestToast() != null && download.visibility == View.VISIBLE }
        assertTrue(lastToast().startsWith("上传失败"))
        assertTrue(download.isClickable)

        // Second round: the merge succeeds, but the named video is not in files, so its fetch gets
        // 404.
        mergeAnswer = """{"code":200,"msg":"ok","data":{"videoResultUrl":"video/missing.mp4"}}"""
        download.performClick()
        waitFor { lastToast().startsWith("下载失败") && download.visibility == View.VISIBLE }
        assertTrue(download.isClickable && !fragment.videoDownloaded)
    }

    @Test
    fun shareWithoutResultUploadsThenOpensChooserWithLink() {
        val (activity, fragment) = openResultMode()
        fragment.contentView.findViewById<View>(R.id.share_btn).performClick()
        // Share runs the merge first, because nothing has been merged yet, then starts the
        // chooser.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", send.type)
        // The link is serverIP followed by h5ResultUrl from the merge answer.
        assertEquals("http://share.host/h5/v.html", send.getStringExtra(Intent.EXTRA_TEXT))
        // shared is set, and the merge ran only once.
        assertTrue(fragment.shared && requests.count { it.startsWith("jinghua/mergeimageandsound") } == 1)
    }

    @Test
    fun answerArrivingAfterTheScreenIsLeftCrashesNothing() {
        mergeAnswer = """{"code":500,"msg":"busy"}"""
        // Holds the merge answer until it is released, so the fragment is removed while the call
        // is pending.
        mergeGate = CountDownLatch(1)
        val (activity, fragment) = openResultMode()
        val download = fragment.contentView.findViewById<View>(R.id.download_btn)
        download.performClick()
        // commitNow removes the fragment synchronously, before the answer is let through.
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        mergeGate.countDown()
        // Waits until the late failure answer has reset the detached button.
        waitFor { download.visibility == View.VISIBLE }
        // Gives any late worker-thread exception time to reach the handler before crashes is
        // checked.
        Thread.sleep(300)
        assertEquals(emptyList<Throwable>(), crashes)
    }
}

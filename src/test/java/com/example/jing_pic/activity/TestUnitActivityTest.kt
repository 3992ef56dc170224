package com.example.jing_pic.activity

import android.os.Looper
import android.widget.TextView
import app.camera.ApiClient
import app.network.ServerPaths
import com.example.jing_pic.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TestUnitActivityTest {
    @Test
    fun dialogShowsAndClosesAndDownloadTestFetchesFromTheSetServer() {
        // One queued answer; its body MP4 is what the downloaded file must contain.
        val server = MockWebServer().apply { enqueue(MockResponse().setBody("MP4")); start() }
        System.setProperty(ApiClient.SERVER_URL_PROPERTY, server.url("/").toString())
        try {
            val activity = Robolectric.buildActivity(TestUnitActivity::class.java).setup().get()
            activity.findViewById<TextView>(R.id.btn_show_dialog).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertEquals("取消", dialog.findViewById<TextView>(R.id.dialog_negative).text)
            dialog.findViewById<TextView>(R.id.dialog_positive).apply { assertEquals("知道了", text) }.performClick()
            assertFalse(dialog.isShowing)

            activity.findViewById<TextView>(R.id.btn_download_test).performClick()
            val request = server.takeRequest(10, TimeUnit.SECONDS)!!
            // The requested path must be exactly these two segments.
            assertEquals(listOf("static", "JingHuaCachePic_1597203242091_weird_1597203284453.mp4*"), request.requestUrl!!.pathSegments)
            repeat(200) {
                // return ends the whole test once a file with the served body appears; otherwise
                // up to 200 rounds of 50 ms looper time and a 20 ms sleep run before the failure.
                if (File(ServerPaths.videoPath!!).listFiles()?.any { it.readText() == "MP4" } == true) return
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
            }
            throw AssertionError("no downloaded file")
        } finally {
            System.setProperty(ApiClient.SERVER_URL_PROPERTY, "http://127.0.0.1:9/")
            server.shutdown()
        }
    }
}

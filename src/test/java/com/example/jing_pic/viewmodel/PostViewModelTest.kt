/*
 * Checks that PostViewModel.uploadVideo returns null before any sound path is set, and again when
 * MockWebServer answers with code 500.
 */
package com.example.jing_pic.viewmodel

import app.camera.ApiClient
import app.network.UploadApi
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PostViewModelTest {
    @Test
    fun uploadVideoIsNullWithoutSoundPathsOrOnNon200Code() {
        val server = MockWebServer().apply { enqueue(MockResponse().setBody("""{"code":500,"msg":"busy"}""")); start() }
        val context = RuntimeEnvironment.getApplication()
        // setProperty returns the earlier value, which is put back at the end.
        val setting = System.setProperty(ApiClient.SERVER_URL_PROPERTY, server.url("/").toString())
        val api = ApiClient.instance.setBaseUrl(server.url("/").toString()).create(UploadApi::class.java)
        val vm = PostViewModel()
        // With no audio paths in the live data, the server receives no request at all.
        assertNull(runBlocking { vm.uploadVideo(context, api, "pic.png", "5.0") })
        assertEquals(0, server.requestCount)

        val wav = File(context.cacheDir, "a.wav").apply { writeBytes(ByteArray(8)) }.path
        vm.audioUrlLiveData.value = wav
        vm.audioTransUrlLiveData.value = wav
        // With both paths set, exactly one request reaches the server, and its code 500 body still
        // makes the result null.
        assertNull(runBlocking { vm.uploadVideo(context, api, "pic.png", "5.0") })
        assertEquals(1, server.requestCount)
        server.shutdown()
        System.setProperty(ApiClient.SERVER_URL_PROPERTY, setting)
    }
}

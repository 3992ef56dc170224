/*
 * Checks the splash screen under Robolectric. Starting it sets the shared picture path and loads
 * and plays a Lottie animation, and the screen-size qualifiers choose that animation's image
 * folder. The camera button goes through a permission dialog and a system request before it starts
 * the camera screen.
 */
package com.example.jing_pic.activity

import android.Manifest
import android.app.Dialog
import android.view.View
import app.network.ServerPaths
import com.airbnb.lottie.LottieAnimationView
import com.example.jing_pic.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SpashActivityTest {
    /**
     * The three permissions the camera button requests, in the order asserted below.
     */
    private val camera = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    @Test
    fun startPlaysTheSplashAnimation() {
        val splash = Robolectric.buildActivity(SpashActivity::class.java).setup().get()
        // Starting the splash screen sets the shared picture path.
        assertTrue(ServerPaths.picturePath!!.endsWith("jing_hua/picture"))
        val lottie = splash.findViewById<LottieAnimationView>(R.id.iv_pic)
        // The composition loads off the main thread, so this polls for up to ten seconds and idles
        // the main looper so the loaded result is delivered.
        val until = System.currentTimeMillis() + 10_000
        while (lottie.composition == null && System.currentTimeMillis() < until) {
            Thread.sleep(20); ShadowLooper.idleMainLooper()
        }
        assertTrue(lottie.composition != null)
        // the host never reports the window visible (windowVisibility stays GONE): do what showing it does
        lottie.onVisibilityAggregated(true)
        assertTrue(lottie.isAnimating)
    }

    @Test
    fun screenRatioAbove177PicksThe1624Animation() {
        // 470/320 is about 1.47 and 680/360 about 1.89, so only the second screen is above 1.77
        // and gets the 1624 folder.
        for ((screen, folder) in listOf("w320dp-h470dp" to "images_1334", "w360dp-h680dp" to "images_1624")) {
            RuntimeEnvironment.setQualifiers(screen)
            val splash = Robolectric.buildActivity(SpashActivity::class.java).setup().get()
            // The screen string is the failure message.
            assertEquals(screen, folder, splash.findViewById<LottieAnimationView>(R.id.iv_pic).imageAssetsFolder)
        }
    }

    @Test
    fun cameraButtonAsksForPermissionsThenOpensCameraFrom10() {
        val splash = Robolectric.buildActivity(SpashActivity::class.java).setup().get()
        val button = splash.findViewById<View>(R.id.btn_to_camera)
        button.performClick()
        // The first tap shows the permission dialog, and its close button dismisses it without any
        // request.
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.permission_ca_close).performClick()
        assertFalse(dialog.isShowing)
        button.performClick()
        // The confirm button dismisses the dialog and then asks the system for the three
        // permissions.
        dialog.findViewById<View>(R.id.permission_ca_btn).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(camera.toList(), shadowOf(splash).lastRequestedPermission.requestedPermissions.toList())
        // Clears the recorded starts so the null check below sees only what the grant callback
        // starts.
        shadowOf(splash).clearNextStartedActivities()

        // a partial grant does nothing; all three open the camera
        splash.onPermissionsGranted(101, mutableListOf(Manifest.permission.CAMERA))
        assertNull(shadowOf(splash).nextStartedActivity)
        // Once all three permissions are granted, the next tap starts the camera screen straight
        // away with from set to 10.
        shadowOf(splash.application).grantPermissions(*camera)
        button.performClick()
        val started = shadowOf(splash).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, started.component!!.className)
        assertEquals(10, started.getIntExtra("from", -1))
    }
}

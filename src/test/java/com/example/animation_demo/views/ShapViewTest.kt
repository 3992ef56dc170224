/*
 * Draws ShapView over a white 200x400 bitmap and checks that it darkens everything except a clear
 * window. It also checks that a touch inside the window is not consumed and that a zero-width
 * layout completes.
 */
package com.example.animation_demo.views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShapViewTest {
    @Test
    fun darkOverlayWithClearWindowAndTouchesPassThrough() {
        val view = ShapView(RuntimeEnvironment.getApplication())
        view.layout(0, 0, 200, 400)
        val shot = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        view.draw(Canvas(shot))
        // window: x 25..175, y 100..250 (a quarter of the height, then three quarters of the width)
        val dark = Color.rgb(0x5F, 0x5F, 0x5F)
        // Points above, below and to either side of the window must have the overlay colour, while
        // points just inside its edges must stay white.
        for ((x, y) in listOf(10 to 10, 20 to 150, 180 to 150, 100 to 90, 100 to 260, 100 to 390)) assertEquals("$x,$y", dark, shot.getPixel(x, y))
        for ((x, y) in listOf(30 to 105, 170 to 105, 100 to 175, 30 to 245, 170 to 245)) assertEquals("$x,$y", Color.WHITE, shot.getPixel(x, y))

        val t = SystemClock.uptimeMillis()
        // (100,175) is the centre of the window, and false means the view leaves the press to
        // whatever lies beneath it.
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 175f, 0)))
        // an empty layout pass, as in a collapsed container
        ShapView(RuntimeEnvironment.getApplication()).layout(0, 0, 0, 400)
    }
}

/*
 * Checks ScaleInTransformer on a 100 by 200 page at five positions from -2 to 2.
 */
package com.example.jing_pic.matisse.transformer

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScaleInTransformerTest {
    @Test
    fun halfScaleOffScreenPivotOnNearEdgeFullScaleCentred() {
        val page = View(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 100, 200) }
        // position to (scale, pivotX); pivotY stays at the middle, elevation is -|position|
        val expected = mapOf(-2f to (0.5f to 100f), -0.5f to (0.75f to 75f), 0f to (1f to 50f),
            0.5f to (0.75f to 25f), 2f to (0.5f to 0f))
        // Scale drops by half the offset down to 0.5, and pivotX moves toward the edge nearer the
        // middle, 75 at -0.5 and 100 at -2.
        for ((position, scalePivot) in expected) {
            ScaleInTransformer().transformPage(page, position)
            assertEquals("$position", scalePivot, page.scaleX to page.pivotX)
            assertEquals(page.scaleX, page.scaleY, 0f)
            assertEquals(100f, page.pivotY, 0f)
            assertEquals(-Math.abs(position), page.elevation, 0f)
        }
    }
}

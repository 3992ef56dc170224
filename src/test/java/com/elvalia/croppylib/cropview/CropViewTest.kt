/*
 * Drives CropView with synthetic touch events and reads the crop size back through
 * getCroppedBitmap. It checks how corners and edges move and where they stop, and that the aspect
 * ratio item layout binds with no view state.
 */
package com.elvalia.croppylib.cropview

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.databinding.DataBindingUtil
import com.elvalia.aspectratiorecyclerviewlib.databinding.ItemAspectRatioBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** At mdpi a 232 px view shows a 200 px bitmap 1:1 at (16,16)-(216,216); the minimum crop is 48 px. */
@RunWith(RobolectricTestRunner::class)
class CropViewTest {
    /**
     * The bitmap is set before the layout, and the crop starts as the whole 200x200 picture, as
     * the first corner drag shows.
     */
    private val view = CropView(RuntimeEnvironment.getApplication()).apply {
        setBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        layout(0, 0, 232, 232)
    }

    private fun drag(x0: Float, y0: Float, x1: Float, y1: Float): Boolean {
        val down = view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0))
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0))
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0))
        return down
    }

    private fun size() = view.getCroppedBitmap()!!.let { it.width to it.height }

    @Test
    fun cornerStopsAtBitmapBoundsAndMinimumSize() {
        // Dragging the bottom-right corner from (216,216) to (150,180) gives a crop of 150−16 =
        // 134 by 180−16 = 164.
        drag(216f, 216f, 150f, 180f)
        assertEquals(134 to 164, size())
        // Dragging past the view clamps the corner at the bitmap edge, 216, restoring 200x200.
        drag(150f, 180f, 400f, 400f)
        assertEquals(200 to 200, size())
        // Dragging the top-left corner past the bottom-right one stops it at the 48 px minimum in
        // both directions.
        drag(16f, 16f, 300f, 300f)
        assertEquals(48 to 48, size())
    }

    @Test
    fun edgeMovesOneSideOnlyWithinLimitsAndInsideTouchesAreIgnored() {
        // A press in the middle of the crop touches no corner or edge, so it is not consumed.
        assertFalse(drag(116f, 116f, 10f, 10f))
        // The top edge moves from y=16 to y=46, giving a height of 216−46 = 170. The touch's x is
        // ignored, so the width stays 200.
        drag(116f, 16f, 0f, 46f)
        assertEquals(200 to 170, size())
        drag(16f, 116f, 500f, 0f)
        assertEquals(48 to 170, size())
        // The right edge cannot cross the left one, so the width stays at the 48 px minimum.
        drag(216f, 116f, -50f, 116f)
        assertEquals(48 to 170, size())
    }

    @Test
    fun aspectRatioItemBindsWithoutAViewState() {
        val app = RuntimeEnvironment.getApplication()
        DataBindingUtil.inflate<ItemAspectRatioBinding>(LayoutInflater.from(app), lib.aspect.ratio.R.layout.item_aspect_ratio, null, false, null)!!
            .executePendingBindings()
    }
}

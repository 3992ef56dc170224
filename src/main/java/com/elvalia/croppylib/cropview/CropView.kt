package com.elvalia.croppylib.cropview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import com.elvalia.croppylib.util.model.Corner
import com.elvalia.croppylib.util.model.DraggingState
import com.elvalia.croppylib.util.model.Edge
import com.elvalia.croppylib.util.model.SizeF
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shows a bitmap fitted and centred in the view, with a crop rectangle on top. The rectangle
 * starts as the whole bitmap; its corners and edges are dragged to resize it. It stays inside the
 * bitmap and never gets smaller than the minimum crop size (or the bitmap, if that is smaller).
 */
class CropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density

    /** Space between the view's bounds and the bitmap, so handles at the border can be grabbed. */
    private val bitmapMargin = BITMAP_MARGIN_DP * density

    /** How far from a corner or an edge a touch still grabs it. */
    private val touchThreshold = TOUCH_THRESHOLD_DP * density

    private val minCropSize = SizeF(MIN_CROP_SIZE_DP * density, MIN_CROP_SIZE_DP * density)

    private val handleLength = HANDLE_LENGTH_DP * density

    private var bitmap: Bitmap? = null

    /** Where the bitmap is drawn, in view coordinates. */
    private val bitmapRect = RectF()

    /** The crop rectangle, in view coordinates, always inside bitmapRect. */
    private val cropRect = RectF()

    private var draggingState: DraggingState = DraggingState.Idle

    /** From the touch point to the grabbed corner or edge, kept while dragging so it does not jump. */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f

    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private val overlayPaint = Paint().apply {
        color = OVERLAY_COLOR
        style = Paint.Style.FILL
    }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = BORDER_WIDTH_DP * density
    }

    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = HANDLE_WIDTH_DP * density
        strokeCap = Paint.Cap.SQUARE
    }

    /**
     * Shows the bitmap and resets the crop rectangle to the whole of it; null clears the view.
     */
    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        layoutBitmap(resetCrop = true)
        invalidate()
    }

    /**
     * Colour of the crop rectangle's border and handles.
     */
    fun setAccentColor(@ColorInt color: Int) {
        borderPaint.color = color
        handlePaint.color = color
        invalidate()
    }

    /**
     * The part of the bitmap inside the crop rectangle, in the bitmap's own pixels; null when no
     * bitmap is set. Before the view is laid out it is the whole bitmap.
     */
    fun getCroppedBitmap(): Bitmap? {
        val source = bitmap ?: return null
        if (bitmapRect.isEmpty || cropRect.isEmpty) {
            return source
        }
        val scaleX = source.width / bitmapRect.width()
        val scaleY = source.height / bitmapRect.height()
        val left = ((cropRect.left - bitmapRect.left) * scaleX).roundToInt().coerceIn(0, source.width - 1)
        val top = ((cropRect.top - bitmapRect.top) * scaleY).roundToInt().coerceIn(0, source.height - 1)
        val right = ((cropRect.right - bitmapRect.left) * scaleX).roundToInt().coerceIn(left + 1, source.width)
        val bottom = ((cropRect.bottom - bitmapRect.top) * scaleY).roundToInt().coerceIn(top + 1, source.height)
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutBitmap(resetCrop = false)
    }

    /**
     * Fits the bitmap into the view. Unless resetCrop is set, the crop rectangle keeps its place
     * relative to the bitmap.
     */
    private fun layoutBitmap(resetCrop: Boolean) {
        val source = bitmap
        if (source == null || width == 0 || height == 0 || source.width == 0 || source.height == 0) {
            bitmapRect.setEmpty()
            cropRect.setEmpty()
            return
        }
        val oldBitmapRect = RectF(bitmapRect)
        val oldCropRect = RectF(cropRect)
        val availableWidth = (width - 2 * bitmapMargin).coerceAtLeast(1f)
        val availableHeight = (height - 2 * bitmapMargin).coerceAtLeast(1f)
        val scale = min(availableWidth / source.width, availableHeight / source.height)
        val drawnWidth = source.width * scale
        val drawnHeight = source.height * scale
        val left = (width - drawnWidth) / 2f
        val top = (height - drawnHeight) / 2f
        bitmapRect.set(left, top, left + drawnWidth, top + drawnHeight)

        if (resetCrop || oldBitmapRect.isEmpty || oldCropRect.isEmpty) {
            cropRect.set(bitmapRect)
        } else {
            val ratioX = bitmapRect.width() / oldBitmapRect.width()
            val ratioY = bitmapRect.height() / oldBitmapRect.height()
            cropRect.set(
                bitmapRect.left + (oldCropRect.left - oldBitmapRect.left) * ratioX,
                bitmapRect.top + (oldCropRect.top - oldBitmapRect.top) * ratioY,
                bitmapRect.left + (oldCropRect.right - oldBitmapRect.left) * ratioX,
                bitmapRect.top + (oldCropRect.bottom - oldBitmapRect.top) * ratioY
            )
            cropRect.intersect(bitmapRect)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = bitmap ?: return
        if (bitmapRect.isEmpty) {
            return
        }
        canvas.drawBitmap(source, null, bitmapRect, bitmapPaint)

        // Dim the bitmap outside the crop rectangle.
        canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, cropRect.top, overlayPaint)
        canvas.drawRect(bitmapRect.left, cropRect.bottom, bitmapRect.right, bitmapRect.bottom, overlayPaint)
        canvas.drawRect(bitmapRect.left, cropRect.top, cropRect.left, cropRect.bottom, overlayPaint)
        canvas.drawRect(cropRect.right, cropRect.top, bitmapRect.right, cropRect.bottom, overlayPaint)

        canvas.drawRect(cropRect, borderPaint)

        val lengthX = min(handleLength, cropRect.width() / 2f)
        val lengthY = min(handleLength, cropRect.height() / 2f)
        for (corner in HANDLED_CORNERS) {
            val x = cornerX(corner)
            val y = cornerY(corner)
            val directionX = if (x == cropRect.left) 1f else -1f
            val directionY = if (y == cropRect.top) 1f else -1f
            canvas.drawLine(x, y, x + directionX * lengthX, y, handlePaint)
            canvas.drawLine(x, y, x, y + directionY * lengthY, handlePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bitmapRect.isEmpty) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                draggingState = findDraggingState(event.x, event.y)
                if (draggingState == DraggingState.Idle) {
                    return false
                }
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val x = event.x + touchOffsetX
                val y = event.y + touchOffsetY
                when (val state = draggingState) {
                    is DraggingState.DraggingCorner -> moveCorner(state.corner, x, y)
                    is DraggingState.DraggingEdge -> moveEdge(state.edge, x, y)
                    else -> return false
                }
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val wasDragging = draggingState != DraggingState.Idle
                draggingState = DraggingState.Idle
                parent?.requestDisallowInterceptTouchEvent(false)
                return wasDragging
            }
        }
        return false
    }

    /**
     * The corner nearest to the touch within the threshold, else the nearest edge, else Idle.
     * Remembers the offset from the touch to what it grabbed.
     */
    private fun findDraggingState(x: Float, y: Float): DraggingState {
        var nearestCorner = Corner.NONE
        var nearestDistance = Float.MAX_VALUE
        for (corner in HANDLED_CORNERS) {
            val dx = cornerX(corner) - x
            val dy = cornerY(corner) - y
            val distance = dx * dx + dy * dy
            if (distance <= touchThreshold * touchThreshold && distance < nearestDistance) {
                nearestCorner = corner
                nearestDistance = distance
            }
        }
        if (nearestCorner != Corner.NONE) {
            touchOffsetX = cornerX(nearestCorner) - x
            touchOffsetY = cornerY(nearestCorner) - y
            return DraggingState.DraggingCorner(nearestCorner)
        }

        val withinX = x >= cropRect.left - touchThreshold && x <= cropRect.right + touchThreshold
        val withinY = y >= cropRect.top - touchThreshold && y <= cropRect.bottom + touchThreshold
        var nearestEdge = Edge.NONE
        nearestDistance = touchThreshold
        if (withinY && abs(x - cropRect.left) <= nearestDistance) {
            nearestEdge = Edge.LEFT
            nearestDistance = abs(x - cropRect.left)
        }
        if (withinY && abs(x - cropRect.right) <= nearestDistance) {
            nearestEdge = Edge.RIGHT
            nearestDistance = abs(x - cropRect.right)
        }
        if (withinX && abs(y - cropRect.top) <= nearestDistance) {
            nearestEdge = Edge.TOP
            nearestDistance = abs(y - cropRect.top)
        }
        if (withinX && abs(y - cropRect.bottom) <= nearestDistance) {
            nearestEdge = Edge.BOTTOM
        }
        touchOffsetX = 0f
        touchOffsetY = 0f
        return when (nearestEdge) {
            Edge.NONE -> DraggingState.Idle
            Edge.LEFT -> DraggingState.DraggingEdge(nearestEdge).also { touchOffsetX = cropRect.left - x }
            Edge.RIGHT -> DraggingState.DraggingEdge(nearestEdge).also { touchOffsetX = cropRect.right - x }
            Edge.TOP -> DraggingState.DraggingEdge(nearestEdge).also { touchOffsetY = cropRect.top - y }
            Edge.BOTTOM -> DraggingState.DraggingEdge(nearestEdge).also { touchOffsetY = cropRect.bottom - y }
        }
    }

    private fun moveCorner(corner: Corner, x: Float, y: Float) {
        when (corner) {
            Corner.TOP_LEFT -> {
                moveEdge(Edge.LEFT, x, y)
                moveEdge(Edge.TOP, x, y)
            }
            Corner.TOP_RIGHT -> {
                moveEdge(Edge.RIGHT, x, y)
                moveEdge(Edge.TOP, x, y)
            }
            Corner.BOTTOM_LEFT -> {
                moveEdge(Edge.LEFT, x, y)
                moveEdge(Edge.BOTTOM, x, y)
            }
            Corner.BOTTOM_RIGHT -> {
                moveEdge(Edge.RIGHT, x, y)
                moveEdge(Edge.BOTTOM, x, y)
            }
            Corner.NONE -> Unit
        }
    }

    /**
     * Moves one side of the crop rectangle to x (left, right) or y (top, bottom), stopping at the
     * bitmap's bounds and at the minimum size. The bitmap's bounds win when both apply.
     */
    private fun moveEdge(edge: Edge, x: Float, y: Float) {
        val minWidth = min(minCropSize.width, bitmapRect.width())
        val minHeight = min(minCropSize.height, bitmapRect.height())
        when (edge) {
            Edge.LEFT -> cropRect.left = x.coerceAtMost(cropRect.right - minWidth).coerceAtLeast(bitmapRect.left)
            Edge.RIGHT -> cropRect.right = x.coerceAtLeast(cropRect.left + minWidth).coerceAtMost(bitmapRect.right)
            Edge.TOP -> cropRect.top = y.coerceAtMost(cropRect.bottom - minHeight).coerceAtLeast(bitmapRect.top)
            Edge.BOTTOM -> cropRect.bottom = y.coerceAtLeast(cropRect.top + minHeight).coerceAtMost(bitmapRect.bottom)
            Edge.NONE -> Unit
        }
    }

    private fun cornerX(corner: Corner): Float = when (corner) {
        Corner.TOP_LEFT, Corner.BOTTOM_LEFT -> cropRect.left
        else -> cropRect.right
    }

    private fun cornerY(corner: Corner): Float = when (corner) {
        Corner.TOP_LEFT, Corner.TOP_RIGHT -> cropRect.top
        else -> cropRect.bottom
    }

    private companion object {
        val HANDLED_CORNERS = arrayOf(Corner.TOP_LEFT, Corner.TOP_RIGHT, Corner.BOTTOM_LEFT, Corner.BOTTOM_RIGHT)
        const val OVERLAY_COLOR = 0x99000000.toInt()
        const val BITMAP_MARGIN_DP = 16f
        const val TOUCH_THRESHOLD_DP = 24f
        const val MIN_CROP_SIZE_DP = 48f
        const val HANDLE_LENGTH_DP = 20f
        const val BORDER_WIDTH_DP = 1.5f
        const val HANDLE_WIDTH_DP = 4f
    }
}

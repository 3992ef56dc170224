/*
 * Draws a translucent dark overlay with a clear square window cut out of it, and lets every touch
 * pass through to views beneath. onLayout rebuilds two bitmaps at the view's size: a dark fill and
 * a white square. onDraw composites them in an offscreen layer so that the square erases the fill.
 * onDraw reads both bitmaps, so a layout with nonzero size must run before the first draw.
 */
package com.example.animation_demo.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class ShapView : View {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private lateinit var paint:Paint
    private lateinit var rect:Bitmap
    private lateinit var square:Bitmap
    /**
     * These are the window bounds in view pixels, recomputed on each layout.
     */
    var clip_left = 0f
    var clip_right = 0f
    var clip_top = 0f
    var clip_bottom = 0f

    private lateinit var porterDuffXfermode: PorterDuffXfermode

    init {
        initPaint()
    }

    private fun initPaint() {
        //关闭硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE,null)
        paint = Paint()
        // DST_OUT keeps the destination only where the source is transparent, so the square's
        // opaque white pixels clear the dark fill.
        porterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            val width = this.width.toFloat()
            val height = this.height.toFloat()

            //创建一个图层
            val saveLayer = it.saveLayer(0f, 0f, width, height, paint)
            // The dark fill goes into the layer first, as the destination that the square then
            // cuts.
            it.drawBitmap(rect,0f,0f,paint)
            paint.xfermode = porterDuffXfermode
            it.drawBitmap(square,0f,0f,paint)
            // Resetting here makes the next frame's layer and fill draw with normal blending.
            paint.xfermode = null

            it.restoreToCount(saveLayer)
        }
    }

    /**
     * Returning false without calling super means this view never handles a touch, so events go on
     * to the views below it.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    /**
     * Both bitmaps are rebuilt at the current size on every layout. A zero width or height keeps
     * them, since createBitmap can't make an empty bitmap.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val width = this.width
        val height = this.height
        if (width == 0 || height == 0) return

        var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        var bitmapPaint = Paint()
        var bitmapCanvas = Canvas(bitmap)
        bitmapPaint.color = Color.argb(0xA0,0x00,0x00,0x00)
        bitmapCanvas.drawRect(0f,0f,width.toFloat(),height.toFloat(),bitmapPaint)
        rect = bitmap

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmapPaint = Paint()
        bitmapCanvas = Canvas(bitmap)
        bitmapPaint.color = Color.parseColor("#ffffff")

        clip_left = width * 1 /8f
        clip_right = width * 7 / 8f
        clip_top = height /4f
        // height / 4 and width * 3/4 are integer divisions done before the sum. For example, width
        // 800 and height 1201 give left 100, right 700, top 300.25 and bottom 300 + 600 = 900.
        clip_bottom = (height / 4 + width * 3/4) .toFloat()

        bitmapCanvas.drawRect(clip_left, clip_top, clip_right,clip_bottom ,bitmapPaint)
        square = bitmap
    }
}

/*
 * Custom view that reveals one image over another. bitmap2 is drawn whole, and the part of bitmap1
 * from the progress point to the right edge, less the side offsets, is drawn over it. Both bitmaps
 * are decoded and stretched to the view size on the first measure with a non-zero size, so onDraw
 * depends on onMeasure having done that. start() sets running and begins a 50 ms redraw loop
 * through RedrawTask. setProgress only accepts values while running, and stop() ends the loop and
 * clears progress and offsets.
 */
package com.example.jing_pic.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.example.jing_pic.R

class VoiceView : View {
    lateinit var ctx: Context
    lateinit var paint: Paint
    lateinit var txtPaint: Paint
    lateinit var xfermode: PorterDuffXfermode

    lateinit var bitmap1: Bitmap
    lateinit var bitmap2: Bitmap
    var initialized = false

    /**
     * Pixel margins at the left and right of the scaled bitmap1 that the progress sweep skips;
     * stop() resets both to 0.
     */
    @JvmField var leftOffset = 0
    @JvmField var rightOffset = 0

    private var progress = 0.0f

    /**
     * Stays -1 until onMeasure records the measured size that the bitmaps are scaled to.
     */
    private var viewHeight = -1;
    private var viewWidth = -1;
    private val baseIndex = 1
    private val txtColor = "#FEB0E1"

    private var running = true


    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }


    fun getFlag(): Boolean {
        return running
    }

    fun setFlag(running: Boolean) {
        this.running = running
    }

    fun initView(context: Context) {
        this.ctx = context
        paint = Paint()
        txtPaint = Paint()
        txtPaint.color = Color.parseColor(txtColor)
        txtPaint.textSize = 45f
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Scales width and height independently to exactly the view size, so the aspect ratio is not
     * kept. For example, a 100×50 image in a 300×300 view scales by 3 and 6.
     */
    fun scaleBitmap(origin: Bitmap): Bitmap {
        var matrix = Matrix()
        var widthScale = this.viewWidth * 1.0f / origin.width
        var heightScale = this.viewHeight * 1.0f / origin.height
        matrix.postScale(widthScale, heightScale)
        var newBM: Bitmap = Bitmap.createBitmap(
            origin, 0, 0, origin.width, origin.height, matrix, false
        )
        return newBM
    }

    fun start() {
        Log.i("VoiceView", "clear: ")
        running = true
        progress = 0.0f
        invalidate()
        if (running) {
            invalidate()
            postDelayed(refreshTask, 50)
        }
        Log.i("VoiceView", "start: ")
    }

    fun stop() {
        Log.i("VoiceView", "stop: ")
        // Clearing running makes the next pending RedrawTask run skip reposting, which ends the
        // loop.
        running = false
        progress = 0f
        leftOffset = 0
        rightOffset = 0
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        var index = progress
        // the part of bitmap1 drawn starts at the current progress
        var rect1: Rect =
            Rect(((bitmap1.width - leftOffset - rightOffset) * index).toInt() + leftOffset, 0,
                (bitmap1.width - rightOffset), bitmap1.height)
        // Source and destination are the same rect, so the slice stays in place. For example,
        // width 200 with offsets of 20 each and progress 0.5 gives x from 20 + 160 × 0.5 = 100 to
        // 180, and progress 1 gives an empty slice.
        var rect2: Rect =
            Rect(((bitmap1.width - leftOffset - rightOffset) * index).toInt() + leftOffset, 0,
                (bitmap1.width - rightOffset), bitmap1.height)
        if (canvas != null) {
            // Draws into an offscreen layer that restoreToCount composites back onto the canvas.
            val sc = canvas.saveLayer(
                0f,
                0f,
                canvas.width.toFloat(),
                canvas.height.toFloat(),
                paint
            )
            canvas.drawBitmap(bitmap2, 0f, 0f, paint)
            paint.xfermode = xfermode
            canvas.drawBitmap(bitmap1, rect1, rect2, paint)
            paint.xfermode = null
            canvas.restoreToCount(sc)
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The bitmaps are built only once, so later size changes do not rescale them.
        if (initialized) return
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A zero size returns before initialized is set, so the next measure tries again.
        if (viewHeight == 0 || viewWidth == 0) return
        bitmap1 = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.icon_voice_1)
        bitmap2 = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.icon_voice_2)
        bitmap1 = scaleBitmap(bitmap1)
        bitmap2 = scaleBitmap(bitmap2)
        Log.i(
            "TAG",
            "initBitmap: width = " + bitmap1.width + "  height = " + bitmap1.height + " " +
                    "view.width = " + viewWidth + "  view.height = " + viewHeight
        )
        initialized = true
    }

    /**
     * The sweep expects values from 0 to 1. This does not invalidate; the redraw loop picks up the
     * new value on its next tick, and values set while stopped are dropped.
     */
    fun setProgress(progress: Float) {
        if (running)
            this.progress = progress
    }


    val refreshTask: Runnable = RedrawTask(this)

    class RedrawTask(voiceView: VoiceView) : Runnable {
        private val voiceView: VoiceView = voiceView

        // Redraws and reposts itself every 50 ms while the view's flag is true. Once stop() clears
        // the flag, the pending run does nothing and the chain ends.
        override fun run() {
            if (voiceView.getFlag()) {
                voiceView.invalidate()
                voiceView.postDelayed(voiceView.refreshTask, 50)
            }
        }
    }


}

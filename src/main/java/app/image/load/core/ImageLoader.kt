package app.image.load.core

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import android.widget.ImageView

/**
 * Loads gallery pictures into the album grids, decoded no larger than a grid cell.
 */
class ImageLoader {
    /**
     * The picture's size scaled down, keeping its ratio, to fit a third of the screen width.
     */
    fun getImageSize(uri: Uri, ctx: Context): Point {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(uri.path, options)
        val cell = ctx.resources.displayMetrics.widthPixels / 3
        val width = options.outWidth.coerceAtLeast(1)
        val height = options.outHeight.coerceAtLeast(1)
        return if (width <= cell) Point(width, height) else Point(cell, (height.toLong() * cell / width).toInt().coerceAtLeast(1))
    }

    /**
     * Decodes the file at the largest power-of-two reduction that still covers width x height.
     */
    fun loadImage(ctx: Context, width: Int, height: Int, imageView: ImageView, path: String) {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) sample *= 2
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }))
    }
}

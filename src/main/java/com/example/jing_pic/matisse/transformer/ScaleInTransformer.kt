/*
 * ViewPager2 page animation that shrinks pages toward half size as they move away from the centre.
 * Each page scales about a pivot that slides toward the edge nearest the centre page, so pages
 * stay visually joined.
 */
package com.example.jing_pic.matisse.transformer

import android.os.Build
import android.view.View

import androidx.annotation.RequiresApi
import androidx.viewpager2.widget.ViewPager2

import kotlin.math.abs

class ScaleInTransformer : ViewPager2.PageTransformer {

    private val minScale = 0.5f

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun transformPage(view: View, position: Float) {

        // Pages nearer the centre sit higher: position 0 gets elevation 0, and position ±1 gets
        // -1.
        view.elevation = -abs(position)

        val pageWidth = view.width;
        view.pivotY = (view.height / 2).toFloat();
        view.pivotX = (pageWidth / 2).toFloat();

        when {
            // Fully off to the left, the page stays at minimum scale, pivoted on its right edge.
            // These are the same values the middle branch gives at -1.
            position < -1 -> {
                view.scaleX = minScale;
                view.scaleY = minScale;
                view.pivotX = pageWidth.toFloat();
            }

            // For example, position -0.5 gives scale 0.5 + 0.5 × 0.5 = 0.75 and pivotX at 75% of
            // the width. Position 0 gives full scale about the centre.
            position <= 1 -> if (position < 0) {
                val scaleFactor =
                    minScale + (1 - minScale) * (1 + position);
                view.scaleX = scaleFactor;
                view.scaleY = scaleFactor;
                view.pivotX = pageWidth * (0.5f + 0.5f * -position);
            } else {
                // This mirrors the left case: position 0.5 gives scale 0.75 with pivotX at 25% of
                // the width, and position 1 gives scale 0.5 with pivot 0.
                val scaleFactor = minScale + (1 - minScale) * (1 - position);
                view.scaleX = scaleFactor;
                view.scaleY = scaleFactor;
                view.pivotX = pageWidth * 0.5f * (1 - position);
            }

            else -> {
                view.pivotX = 0f;
                view.scaleX = minScale;
                view.scaleY = minScale;
            }
        }
    }
}

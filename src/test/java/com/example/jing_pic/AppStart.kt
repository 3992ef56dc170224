/*
 * Finds the launcher activity among the package's manifest entries and builds it through its
 * lifecycle with Robolectric. It then dumps the resulting window twice: as a text tree from
 * printTree, and as a PNG of the decor view drawn in native graphics mode.
 */
package com.example.jing_pic

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * The start: boots the app under Robolectric as Android does (the Application from the manifest,
 * then the MAIN/LAUNCHER activity), prints the visible screen's view tree and writes a screenshot
 * to target/app-start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // The first activity matching MAIN and LAUNCHER in this package is taken. If there is
        // none, first() throws and the run fails.
        val info = context.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(info.name) as Class<Activity>
        // setup() runs create, start, resume and visible, so the decor view has been laid out
        // before it is measured and drawn below.
        val activity = Robolectric.buildActivity(activityClass, launcher.setClassName(context, info.name)).setup().get()
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        println("Application: ${context.javaClass.name}; screen: ${activity.javaClass.name}")
        printTree(root, 0)
        // coerceAtLeast(1) keeps createBitmap from rejecting a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory of the test run.
        val png = File("target/app-start.png")
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }

    private fun printTree(view: View, depth: Int) {
        // An id with no resource entry gives no name, so the dump continues instead of failing.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        // Any visibility other than VISIBLE or INVISIBLE is printed as gone.
        val shown = when (view.visibility) { View.VISIBLE -> "visible"; View.INVISIBLE -> "invisible"; else -> "gone" }
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text + " [$shown]")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), depth + 1)
    }
}

/*
 * Feeds AlbumsLoader MatrixCursors straight through onLoadFinished and keeps each map it hands to
 * its listener. Albums are keyed by the image's parent folder name, plus "all" for every image,
 * and each list keeps the cursor's order.
 */
package com.example.kotlin_photo.albums

import android.database.MatrixCursor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AlbumsLoaderTest {
    /**
     * One row per path: the display name is the last path segment, date_added counts down from 100
     * and _id is the index.
     */
    private fun cursor(vararg paths: String) = MatrixCursor(arrayOf("_data", "_display_name", "date_added", "_id")).apply {
        paths.forEachIndexed { i, p -> addRow(arrayOf(p, p.substringAfterLast('/'), 100L - i, i)) }
    }

    @Test
    fun groupsByParentFolderKeepingOrderAndReloadReplaces() {
        val loader = AlbumsLoader(RuntimeEnvironment.getApplication())
        val got = ArrayList<HashMap<String, ArrayList<AlbumsItem>>>()
        loader.listener = object : AlbumsLoader.OnAlbumsLoadedListener {
            override fun onAlbumsLoaded(albums: HashMap<String, ArrayList<AlbumsItem>>) { got += albums }
        }
        val cursorLoader = loader.onCreateLoader(loader.loaderId, null)
        val loaded = cursor("/sd/DCIM/Camera/a.jpg", "/sd/Trip/b.jpg", "/sd/DCIM/Camera/c.jpg")
        loader.onLoadFinished(cursorLoader, loaded)
        assertFalse(loaded.isClosed) // the loader owns it and hands it again to a recreated screen
        val names = { key: String -> got.last()[key]!!.map { it.name } }
        assertEquals(setOf("all", "Camera", "Trip"), got.last().keys)
        assertEquals(listOf("a.jpg", "c.jpg"), names("Camera"))
        assertEquals(listOf("a.jpg", "b.jpg", "c.jpg"), names("all"))
        // The second Camera image, c.jpg, has its folder name in dirs.
        assertEquals("Camera", got.last()["Camera"]!![1].dirs)

        // An empty cursor produces no callback, so got still holds one map.
        loader.onLoadFinished(cursorLoader, cursor())
        assertEquals(1, got.size)
        // A later load builds a fresh map instead of adding to the old one, so Camera and the
        // earlier images are gone.
        loader.onLoadFinished(cursorLoader, cursor("/sd/Trip/d.jpg"))
        assertEquals(setOf("all", "Trip"), got.last().keys)
        assertEquals(listOf("d.jpg"), names("all"))
    }
}

/*
 * Drives the albums, crop and camera screens end to end under Robolectric, with a content provider
 * registered under the authority media whose query rows come from pictures the tests write into
 * the app's files directory. setUp gives each test a fresh provider and both storage permissions.
 * picture writes a JPEG and appends it to the provider's list, so pictures must be written before
 * a screen starts loading. Screens that load in the background are polled through waitFor, and
 * each activity result is handed by hand to the built activity that started it.
 */
package com.example.jing_pic.activity

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.camera.Prefs
import com.elvalia.croppylib.main.CropRequest
import com.elvalia.croppylib.main.CroppyActivity
import com.elvalia.croppylib.main.CroppyTheme
import com.example.jing_pic.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Jobs 3-5 through the real screens, over a stand-in media provider listing pictures the test writes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlbumsFlowTest {
    /**
     * Answers every query with one row per file, in list order, whatever the Uri, selection or
     * sort order; insert, update and delete change nothing.
     */
    class FakeMedia : ContentProvider() {
        /**
         * Filled by picture; the order matters because a file's index sets both its date and its
         * id.
         */
        val files = ArrayList<File>()
        override fun onCreate() = true
        override fun query(uri: Uri, columns: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = MatrixCursor(columns).apply {
            // addRow needs as many values as requested columns, so the queries served here must
            // ask for exactly these four columns in this order; the i-th file gets date 1000 - i
            // and id i, e.g. three files get dates 1000, 999 and 998, so the first file written is
            // the newest.
            files.forEachIndexed { i, f -> addRow(arrayOf(f.path, f.name, 1000L - i, i)) } // DATA, DISPLAY_NAME, DATE_ADDED, _ID
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /**
     * Robolectric creates a new application for each test; its files dir holds the written
     * pictures.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var media: FakeMedia

    @Before
    fun setUp() {
        // Registers the provider under the authority MediaStore Uris use, so the app's media
        // queries reach it; get() returns the instance that picture adds files to.
        media = Robolectric.buildContentProvider(FakeMedia::class.java).create(ProviderInfo().apply { authority = "media" }).get()
        // Both storage permissions are granted up front so the albums screen loads without asking;
        // the permission test denies them again.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Writes a 200x100 JPEG at filesDir/dir/name, so its parent folder is named dir, which is the
     * name the folder test expects, and lists the file in the provider.
     */
    private fun picture(dir: String, name: String) = File(app.filesDir, "$dir/$name").also { f ->
        f.parentFile!!.mkdirs()
        f.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        media.files += f
    }

    /**
     * Runs every task already queued on the paused main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the loader's background query has reached the screen. */
    private fun <T> waitFor(get: () -> T?): T {
        // Up to 300 rounds of idle, check and a 10 ms sleep; the first non-null value returns from
        // waitFor, and the sleep gives the loader's worker thread time to finish.
        repeat(300) { idle(); get()?.let { return it }; Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    /**
     * Waits until the fragment with this tag is attached, has a view and shows at least rows
     * children; rows defaults to 1, so an empty list keeps waiting.
     */
    private fun list(a: AppCompatActivity, tag: String, rows: Int = 1) = waitFor {
        a.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById<RecyclerView>(R.id.ry_albums)?.takeIf { it.childCount >= rows }
    }

    /**
     * Clicks, then drains the main looper so any work the click posted is done before the caller
     * checks.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    @Test // job 3; legacy graphics: RecordFragment.showPhoto's decodeFile needs java.io opened to the host
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    fun splashAlbumPickCropShowsPhotoOnRecordScreen() {
        // One picture, so the grid has a single item at row 0 to pick.
        picture("Camera", "a.jpg")
        val splash = Robolectric.buildActivity(SpashActivity::class.java).setup().get()
        splash.click(R.id.btn_to_album)
        // The albums screen is built from the intent the splash screen recorded, and its result is
        // handed back further down.
        val toAlbums = shadowOf(splash).nextStartedActivityForResult
        val albums = Robolectric.buildActivity(AlbumsActivity::class.java, toAlbums.intent).setup().get()
        // Tapping the first grid cell's image starts the crop screen for result.
        list(albums, "AlbumsFragment").getChildAt(0).findViewById<View>(R.id.item_albumd).performClick()
        val toCrop = shadowOf(albums).nextStartedActivityForResult
        val croppy = Robolectric.buildActivity(CroppyActivity::class.java, toCrop.intent).setup().get()
        // Applying without moving the frame sets the crop screen's result.
        croppy.click(R.id.imageViewApply)
        // Results travel back in the reverse of the start order: the crop result goes to the
        // albums screen, then the albums result goes to the splash screen, which then starts the
        // camera screen.
        shadowOf(albums).receiveResult(toCrop.intent, shadowOf(croppy).resultCode, shadowOf(croppy).resultIntent)
        shadowOf(splash).receiveResult(toAlbums.intent, shadowOf(albums).resultCode, shadowOf(albums).resultIntent)
        val toCamera = shadowOf(splash).nextStartedActivity
        // This route sets from to 11, whereas the camera button in SpashActivityTest sets 10.
        assertEquals(11, toCamera.getIntExtra("from", -1))
        val camera = Robolectric.buildActivity(CameraActivity::class.java, toCamera).setup().get()
        // Lets the record screen finish its posted work before its image is read.
        idle()
        val shown = (camera.findViewById<ImageView>(R.id.image_body).drawable as BitmapDrawable).bitmap
        // Legacy shadow bitmaps remember the file they were decoded from, so this checks that the
        // shown photo is the crop output and not the source picture.
        assertEquals(shadowOf(croppy).resultIntent.data!!.path, shadowOf(shown).createdFromPath)
    }

    @Test // job 4
    fun gridFolderListFilterGuideOnceAndBack() {
        // Clears the stored flag so the guide popup shows on this first opening.
        Prefs.saveBoolean("ALBUMS_GUIDE_SHOWN", false)
        picture("Trip", "b.jpg"); picture("Camera", "a.jpg"); picture("Trip", "c.jpg")
        val albums = Robolectric.buildActivity(AlbumsActivity::class.java).setup().get()
        val grid = list(albums, "AlbumsFragment")
        // All three pictures are in the grid before any folder is chosen.
        assertEquals(3, grid.adapter!!.itemCount)
        assertNotNull((grid.getChildAt(0).findViewById<ImageView>(R.id.item_albumd).drawable as BitmapDrawable).bitmap)
        // Kept so the test can check later that choosing a folder does not show a second guide.
        val guide = shadowOf(app).latestPopupWindow
        assertTrue(guide.isShowing)

        val title = albums.findViewById<TextView>(R.id.tv_albums_dirs)
        // Tapping the title opens the CategoryFragment list; three rows are awaited, one for all
        // pictures and one for each parent folder.
        title.performClick()
        val folders = list(albums, "CategoryFragment", 3)
        val text = { row: Int, id: Int -> folders.getChildAt(row).findViewById<TextView>(id).text.toString() }
        // Compared as a set because row order is not checked; each string joins a row's name and
        // count, e.g. Trip holds b and c, so its count is 2.
        assertEquals(setOf("所有图片 3张", "Trip 2张", "Camera 1张"), (0..2).map { text(it, R.id.tv_dirs_name) + " " + text(it, R.id.tv_albums_count) }.toSet())
        // Finds the Trip row wherever it sits and taps its item view.
        folders.getChildAt((0..2).first { text(it, R.id.tv_dirs_name) == "Trip" }).findViewById<View>(R.id.item_albumd).performClick()
        idle()
        // Choosing a folder sets the title to its name and refills the grid with only that
        // folder's two pictures.
        assertEquals("Trip" to 2, title.text.toString() to list(albums, "AlbumsFragment").adapter!!.itemCount)
        // The same popup object as before means the guide was not shown again.
        assertSame(guide, shadowOf(app).latestPopupWindow)

        // Reopening the folder list and pressing back closes it without changing the chosen
        // folder, as the next assertion checks.
        title.performClick(); idle()
        albums.onBackPressed(); idle()
        assertEquals("Trip" to 2, title.text.toString() to list(albums, "AlbumsFragment").adapter!!.itemCount)
        // The screen's own back button finishes the activity.
        albums.click(R.id.btn_back)
        assertTrue(albums.isFinishing)
    }

    @Test // job 5
    fun cropWithMovedCornerWritesSmallerPictureCancelReturnsNothing() {
        // The crop output goes to the cache dir; it is passed as a plain path Uri, and the
        // result's Uri path is compared with it.
        val dest = File(app.cacheDir, "out.jpg")
        // Manual crop of the 200x100 source into dest, with request code 102, an empty list and a
        // theme colour; the cancel case below reuses the same request.
        val request = CropRequest.Manual(Uri.fromFile(picture("Camera", "a.jpg")), Uri.parse(dest.path), 102, emptyList(), CroppyTheme(R.color.blue))
        val croppy = Robolectric.buildActivity(CroppyActivity::class.java, CroppyActivity.newIntent(app, request)).setup().get()
        // Lets the crop view lay out and load the bitmap before its size is read.
        idle()
        val view = croppy.findViewById<View>(R.id.cropView)
        val (w, h) = view.width.toFloat() to view.height.toFloat()
        // 16 dp converted to pixels; the corner math assumes the picture is fitted inside the view
        // with this margin on each side.
        val margin = 16 * app.resources.displayMetrics.density
        // Scale at which 200x100 fits inside the view less the margins, e.g. a 400x300 view at
        // density 1 gives min((400-32)/200, (300-32)/100) = min(1.84, 2.68) = 1.84.
        val scale = minOf((w - 2 * margin) / 200, (h - 2 * margin) / 100)
        // top-left corner of the picture dragged to its centre
        for ((action, x, y) in listOf(Triple(0, (w - 200 * scale) / 2, (h - 100 * scale) / 2), Triple(2, w / 2, h / 2), Triple(1, w / 2, h / 2)))
            // Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP; the down lands on the
            // top-left corner of the picture centred in the view, and the move and up land on the
            // view centre.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        croppy.click(R.id.imageViewApply)
        // Applying sets RESULT_OK with a Uri whose path is dest.
        assertEquals(Activity.RESULT_OK to dest.path, shadowOf(croppy).resultCode to shadowOf(croppy).resultIntent.data!!.path)
        val out = dest.inputStream().use { BitmapFactory.decodeStream(it) }
        // Moving the corner to the centre keeps half of 200x100, so the written picture is 100x50.
        assertEquals(100 to 50, out.width to out.height)

        // A fresh crop screen from the same request is cancelled without any touch.
        val cancelled = Robolectric.buildActivity(CroppyActivity::class.java, CroppyActivity.newIntent(app, request)).setup().get()
        cancelled.click(R.id.imageViewCancel)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
        assertTrue(cancelled.isFinishing)
    }

    @Test // albums: missing storage permissions are asked for; a denial closes the screen
    fun missingPermissionsAskedDenialCloses() {
        // Overrides the grants from setUp, so the albums screen finds both storage permissions
        // missing.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val albums = Robolectric.buildActivity(AlbumsActivity::class.java).setup().get()
        // Both permissions are asked for in one request, in this order.
        val asked = shadowOf(albums).lastRequestedPermission
        assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // -1 is PackageManager.PERMISSION_DENIED, so this reports a denial of both.
        albums.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1, -1))
        assertTrue(albums.isFinishing)
    }
}

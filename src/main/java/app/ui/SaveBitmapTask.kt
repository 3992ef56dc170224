package app.ui

import android.graphics.Bitmap
import com.example.jing_pic.fragment.RecordFragment
import java.io.File
import java.io.FileOutputStream

/**
 * Run once RecordFragment is attached: writes the shot to a JPEG in the cache folder and shows it.
 */
class SaveBitmapTask(private val fragment: RecordFragment, private val bitmap: Bitmap) : Runnable {
    override fun run() {
        val file = File(fragment.requireContext().cacheDir, "photo_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        fragment.showPhoto(file.path)
    }
}

/*
 * Runs the crop screen for a CropRequest carried in the launching Intent. onCreate reads the
 * request, reuses or adds the ImageCropFragment in containerCroppy, and wires the fragment's two
 * callbacks. Apply leads to saveAndFinish, which encodes the bitmap as JPEG through
 * openOutputStream and returns the destination Uri as the result. Cancel, a missing request or any
 * write failure leads to cancel(). Callers build the Intent with newIntent, which uses the same
 * extra key that onCreate reads.
 */
package com.elvalia.croppylib.main

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.elvalia.croppylib.R
import com.elvalia.croppylib.databinding.ActivityCroppyBinding
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Hosts ImageCropFragment for a CropRequest. Apply writes the cropped picture as JPEG to the
 * request's destinationUri and finishes with RESULT_OK and an Intent whose data is that Uri;
 * cancel, or a failure, finishes with RESULT_CANCELED and no data.
 */
class CroppyActivity : AppCompatActivity() {

    /**
     * Set in onCreate only once a request is found. saveAndFinish reads it, and it runs only from
     * callbacks wired after this assignment.
     */
    private lateinit var cropRequest: CropRequest

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val request = intent.getParcelableExtra<CropRequest>(KEY_CROP_REQUEST)
        // Without a request there is nothing to show, so the activity ends at once with
        // RESULT_CANCELED, before any layout is inflated.
        if (request == null) {
            Log.e(TAG, "Started without a CropRequest: use Croppy.start")
            cancel()
            return
        }
        cropRequest = request
        val binding = ActivityCroppyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // After a configuration change the fragment manager restores the fragment already in the
        // container, so that one is reused instead of adding a second. Its callback properties
        // belong to the new fragment instance and start out null, so they are set again below in
        // either case.
        val fragment = supportFragmentManager.findFragmentById(R.id.containerCroppy) as? ImageCropFragment
            ?: ImageCropFragment.newInstance(request).also {
                supportFragmentManager.beginTransaction().add(R.id.containerCroppy, it).commit()
            }
        fragment.onApplyClicked = { bitmap -> saveAndFinish(bitmap) }
        fragment.onCancelClicked = { cancel() }
    }

    private fun saveAndFinish(bitmap: Bitmap) {
        val destinationUri = cropRequest.destinationUri
        try {
            openOutputStream(destinationUri).use {
                // compress returns false rather than throwing when encoding fails. Turning that
                // into an IOException sends it down the same cancel path as a failed write, and
                // use still closes the stream.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it)) {
                    throw IOException("The picture could not be encoded")
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "Cannot write the cropped picture to $destinationUri", e)
            cancel()
            return
        } catch (e: SecurityException) {
            Log.e(TAG, "Cannot write the cropped picture to $destinationUri", e)
            cancel()
            return
        }
        setResult(RESULT_OK, Intent().setData(destinationUri))
        finish()
    }

    private fun cancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * A Uri without a scheme is taken as a file path.
     */
    private fun openOutputStream(uri: Uri): OutputStream {
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            return FileOutputStream(File(uri.path ?: throw IOException("No path in $uri")))
        }
        return contentResolver.openOutputStream(uri) ?: throw IOException("No stream for $uri")
    }

    companion object {
        private const val TAG = "CroppyActivity"
        private const val KEY_CROP_REQUEST = "KEY_CROP_REQUEST"
        private const val JPEG_QUALITY = 95

        fun newIntent(context: Context, cropRequest: CropRequest): Intent =
            Intent(context, CroppyActivity::class.java).putExtra(KEY_CROP_REQUEST, cropRequest)
    }
}

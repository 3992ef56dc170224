/*
 * Shows the picture named by a CropRequest, read from the fragment arguments, in a CropView drawn
 * with the request's accent colour. It reports the outcome through two callback properties that
 * the host sets. onViewCreated resolves the colour through CropFragmentViewState, wires the
 * buttons, then decodes the picture with decodeBitmap. That decode opens the source twice: once
 * for its bounds and once for a downsampled bitmap. Instances must come from newInstance, which
 * stores the request under the key that onViewCreated reads.
 */
package com.elvalia.croppylib.main

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elvalia.croppylib.databinding.FragmentImageCropBinding
import com.elvalia.croppylib.state.CropFragmentViewState
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.max

/**
 * The crop screen: the source picture in a CropView with apply and cancel buttons. It hands the
 * cropped bitmap to onApplyClicked, and a cancel, or a source it cannot read, to onCancelClicked.
 */
class ImageCropFragment : Fragment() {

    /**
     * Stays null until the host sets it; because of the safe call, a click made before then is
     * dropped.
     */
    var onApplyClicked: ((Bitmap) -> Unit)? = null

    var onCancelClicked: (() -> Unit)? = null

    /**
     * Non-null only between onCreateView and onDestroyView, so the fragment holds no views once
     * they are destroyed.
     */
    private var binding: FragmentImageCropBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentImageCropBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        @Suppress("DEPRECATION")
        val cropRequest = requireArguments().getParcelable<CropRequest>(KEY_CROP_REQUEST)
            ?: throw IllegalStateException("ImageCropFragment needs a CropRequest: use newInstance")

        val viewState = CropFragmentViewState(cropRequest.croppyTheme)
        binding.viewState = viewState
        val accentColor = viewState.getAccentColor(requireContext())
        binding.cropView.setAccentColor(accentColor)
        binding.imageViewApply.setColorFilter(accentColor)

        binding.imageViewApply.setOnClickListener {
            // getCroppedBitmap may return null, and then the click does nothing.
            binding.cropView.getCroppedBitmap()?.let { onApplyClicked?.invoke(it) }
        }
        binding.imageViewCancel.setOnClickListener { onCancelClicked?.invoke() }

        val bitmap = decodeBitmap(requireContext(), cropRequest.sourceUri)
        if (bitmap == null) {
            Log.e(TAG, "Cannot read the picture ${cropRequest.sourceUri}")
            // A picture that cannot be read is reported as a cancel, so the host finishes just as
            // if the user had pressed cancel. This only reaches the host if the callback is set
            // before the view is created, as CroppyActivity does right after adding the fragment.
            onCancelClicked?.invoke()
            return
        }
        binding.cropView.setBitmap(bitmap)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Decodes the picture, halving its size until neither side is over MAX_BITMAP_SIDE. Null when
     * it cannot be read.
     */
    private fun decodeBitmap(context: Context, uri: Uri): Bitmap? {
        return try {
            // inJustDecodeBounds makes decodeStream read only the header, filling outWidth and
            // outHeight without allocating pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            openInputStream(context, uri).use { BitmapFactory.decodeStream(it, null, bounds) }
            // Non-positive bounds mean the stream could not be decoded as a picture, so no second
            // pass is made.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null
            }
            var sampleSize = 1
            // Example: for a 5000x3000 picture the longest side gives 5000/1 = 5000, then 5000/2 =
            // 2500, then 5000/4 = 1250, which is within 2048. sampleSize ends at 4 and the bitmap
            // is decoded at about 1250x750.
            while (max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_BITMAP_SIDE) {
                sampleSize *= 2
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            // A fresh stream is needed because the bounds pass consumed the first one. This
            // decode's result, possibly null, is the value of the try.
            openInputStream(context, uri).use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: IOException) {
            Log.e(TAG, "Cannot open the picture $uri", e)
            null
        } catch (e: SecurityException) {
            Log.e(TAG, "Cannot open the picture $uri", e)
            null
        }
    }

    /**
     * A Uri without a scheme is taken as a file path.
     */
    private fun openInputStream(context: Context, uri: Uri): InputStream {
        // Follows the same rule as the activity's openOutputStream: a scheme-less path or file Uri
        // is read directly, and anything else goes through the ContentResolver.
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            return FileInputStream(File(uri.path ?: throw IOException("No path in $uri")))
        }
        return context.contentResolver.openInputStream(uri) ?: throw IOException("No stream for $uri")
    }

    companion object {
        private const val TAG = "ImageCropFragment"
        private const val KEY_CROP_REQUEST = "KEY_CROP_REQUEST"
        private const val MAX_BITMAP_SIDE = 2048

        fun newInstance(cropRequest: CropRequest): ImageCropFragment =
            ImageCropFragment().apply {
                arguments = Bundle().apply { putParcelable(KEY_CROP_REQUEST, cropRequest) }
            }
    }
}

package com.elvalia.croppylib.main

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * What to crop and where to write the result. It travels to the crop activity as a Parcelable
 * intent extra.
 */
sealed class CropRequest : Parcelable {

    abstract val sourceUri: Uri
    abstract val destinationUri: Uri
    abstract val requestCode: Int
    abstract val excludedAspectRatios: List<Int>
    abstract val croppyTheme: CroppyTheme

    /**
     * A free-hand crop: the user drags the crop rectangle. excludedAspectRatios holds the name
     * string resources of the aspect ratios not to offer; none by default.
     */
    class Manual(
        override val sourceUri: Uri,
        override val destinationUri: Uri,
        override val requestCode: Int,
        override val excludedAspectRatios: List<Int> = emptyList(),
        override val croppyTheme: CroppyTheme
    ) : CropRequest() {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            Uri.writeToParcel(dest, sourceUri)
            Uri.writeToParcel(dest, destinationUri)
            dest.writeInt(requestCode)
            dest.writeIntArray(excludedAspectRatios.toIntArray())
            dest.writeInt(croppyTheme.accentColor)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Manual> {
                override fun createFromParcel(source: Parcel): Manual = Manual(
                    sourceUri = Uri.CREATOR.createFromParcel(source),
                    destinationUri = Uri.CREATOR.createFromParcel(source),
                    requestCode = source.readInt(),
                    excludedAspectRatios = source.createIntArray()?.toList().orEmpty(),
                    croppyTheme = CroppyTheme(source.readInt())
                )

                override fun newArray(size: Int): Array<Manual?> = arrayOfNulls(size)
            }
        }
    }
}

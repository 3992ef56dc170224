/*
 * Holds one album folder's path, display name and picture count, and can be written to a Parcel so
 * it can pass between Android components. The Parcel constructor reads two strings and then an
 * int, the same order writeToParcel writes them.
 */
package com.example.jing_pic.albums

import android.os.Parcel
import android.os.Parcelable

data class AlbumsCategoryItem(val path: String,
                              val dirsName: String,
                              val count: Int) : Parcelable {
    /**
     * Rebuilds an item from a Parcel; a null string in the parcel makes the !! throw.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(path)
        writeString(dirsName)
        writeInt(count)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlbumsCategoryItem> = object : Parcelable.Creator<AlbumsCategoryItem> {
            override fun createFromParcel(source: Parcel): AlbumsCategoryItem = AlbumsCategoryItem(source)
            override fun newArray(size: Int): Array<AlbumsCategoryItem?> = arrayOfNulls(size)
        }
    }
}

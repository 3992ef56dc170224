/*
 * One image entry made of media id, parent folder name, full path, file name and date added, which
 * can be passed through a Parcel.
 */
package com.example.kotlin_photo.albums

import android.os.Parcel
import android.os.Parcelable

data class AlbumsItem(
    val _id: Int,
    val dirs: String,
    val path: String,
    val name: String,
    val createTime: Long
) :Parcelable{
    /**
     * Reads the fields in exactly the order writeToParcel writes them; the !! calls throw if a
     * string was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) { //在这里定义写入Parcel顺序
        parcel.apply {
            writeInt(_id)
            writeString(dirs)
            writeString(path)
            writeString(name)
            writeLong(createTime)
        }
    }

    override fun describeContents() = 0
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AlbumsItem> {
            override fun createFromParcel(parcel: Parcel): AlbumsItem =
                    AlbumsItem(parcel)

            override fun newArray(size: Int): Array<AlbumsItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}

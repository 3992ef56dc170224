/*
 * Same envelope shape as the audio reply, but its data field holds a DataBundle of image and sound
 * results.
 */
package com.example.jing_pic.data

import com.google.gson.annotations.SerializedName

data class TotalResponeResult(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String? = null,
    @SerializedName("data") val data: DataBundle? = null
) {
    override fun toString(): String = "ResponeResult(code=$code, msg=$msg, data=$data)"
}

/*
 * Holds one parsed response (a status code, an optional message and an optional video payload),
 * with Gson filling each field from its matching JSON key.
 */
package com.example.jing_pic.data

import com.google.gson.annotations.SerializedName

data class VideoResponseResult(
        @SerializedName("code")
        val code: Int = 0,
        @SerializedName("msg")
        val msg: String? = null,
        @SerializedName("data")
        val data: VideoData? = null
) {
    override fun toString(): String = "ResponseResult(code=$code, msg=$msg, data=$data)"
}

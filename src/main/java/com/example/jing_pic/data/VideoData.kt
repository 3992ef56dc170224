/*
 * Gson model for finished results: URLs for an H5 page, image, sound and video, plus the server IP
 * and upload time.
 */
package com.example.jing_pic.data

import com.google.gson.annotations.SerializedName

/**
 * Unlike the envelopes it has no code or msg field, and every field is nullable.
 */
data class VideoData(
    @SerializedName("h5ResultUrl") val h5ResultUrl: String? = null,
    @SerializedName("imageResultUrl") val imageResultUrl: String? = null,
    @SerializedName("soundResultUrl") val soundResultUrl: String? = null,
    @SerializedName("serverIP") val serverIP: String? = null,
    @SerializedName("uploadTime") val uploadTime: String? = null,
    @SerializedName("videoResultUrl") val videoResultUrl: String? = null
)

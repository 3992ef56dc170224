/*
 * Gson payload that pairs an original with a result for both an image and a sound, each as a name
 * plus a URL, along with the server IP and upload time.
 */
package com.example.jing_pic.data

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a reply that leaves out any key still parses, and each value
 * needs a null check before use.
 */
data class DataBundle(
    @SerializedName("imageOriginalName") val imageOriginalName: String? = null,
    @SerializedName("imageOriginalUrl") val imageOriginalUrl: String? = null,
    @SerializedName("imageResultName") val imageResultName: String? = null,
    @SerializedName("imageResultUrl") val imageResultUrl: String? = null,
    @SerializedName("soundOriginalName") val soundOriginalName: String? = null,
    @SerializedName("soundOriginalUrl") val soundOriginalUrl: String? = null,
    @SerializedName("soundResultName") val soundResultName: String? = null,
    @SerializedName("soundResultUrl") val soundResultUrl: String? = null,
    @SerializedName("serverIP") val serverIP: String? = null,
    @SerializedName("uploadTime") val uploadTime: String? = null
)

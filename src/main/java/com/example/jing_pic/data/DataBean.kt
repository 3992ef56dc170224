/*
 * Describes one stored file by its name, URL, host and upload time, all as nullable strings.
 */
package com.example.jing_pic.data

import com.google.gson.annotations.SerializedName

data class DataBean(
    @SerializedName("filename") val filename: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("host") val host: String? = null,
    @SerializedName("uploadTime") val uploadTime: String? = null
)

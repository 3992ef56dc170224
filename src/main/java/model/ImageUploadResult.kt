package model

import com.google.gson.annotations.SerializedName

/**
 * Answer of jinghua/onlyimageupload. All fields have defaults, so absent JSON keys leave code 0
 * and nulls.
 */
data class ImageUploadResult(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String? = null,
    @SerializedName("info") val info: Info? = null
) {
    /**
     * url is the processed picture's path on the server, relative to the base URL (e.g.
     * "result/abc.jpg"); it is fetched with UploadApi.fetchUrl.
     */
    data class Info(
        @SerializedName("url") val url: String? = null
    )
}

/*
 * Gson envelope for an audio reply: a status code, a message and a DataBean payload.
 */
package com.example.jing_pic.data

import com.google.gson.annotations.SerializedName

// 音频回应结果数据类
data class AudioResponeResult(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("msg") val msg: String? = null,
    @SerializedName("data") val data: DataBean? = null
) {
    /**
     * The label reads ResponeResult, the same as TotalResponeResult's, so a log line alone does
     * not show which of the two types printed it.
     */
    override fun toString(): String = "ResponeResult(code=$code, msg=$msg, data=$data)"
}

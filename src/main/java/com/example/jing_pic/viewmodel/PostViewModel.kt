/*
 * Holds picture and audio file paths that a screen sets in three LiveData fields, and sends them
 * to a server through UploadApi, reporting each stage to one shared Callback. startUpload posts
 * the two audio files with a result image name and a sound time as one multipart form. uploadAll
 * posts the picture and, when the server answers with code 200, passes the returned URL to
 * downloadFile, which streams the response body to a file. startDownload and startUpload store
 * their listener in callback before launching work in viewModelScope, so the most recent caller
 * replaces the listener for all later reports.
 */
package com.example.jing_pic.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.ServerPaths
import app.network.UploadApi
import com.example.jing_pic.data.VideoResponseResult
import com.tencent.bugly.crashreport.CrashReport
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import model.ImageUploadResult
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody

class PostViewModel : ViewModel() {


    /**
     * Implemented by the caller. startUpload and uploadAll invoke the upload methods on an IO
     * thread, so implementations must switch to the main thread before touching views.
     */
    interface Callback {
        //下载开始

        fun onDownloadStart()


        // code:响应码， path：文件下载的保存路径
        fun onDownloadSuccess(code: Int, path: String)


        //下载错误
        fun onDownloadError(error: Any)

        //上传开始
        fun onUploadStart()


        /**
         * code is always 200 here. startUpload passes the non-null VideoResponseResult as result,
         * uploadAll the non-null ImageUploadResult.
         */
        fun onUploadSuccess(code: Int, result: Any?)


        //上传错误
        fun onUploadError(error: Any)


    }

    /**
     * Each field is created on first read by its LiveDataSupplier factory and starts with no
     * value; uploadVideo and uploadImage read the value with !!, so it must be set before an
     * upload.
     */
    val imageUrlLiveData: MutableLiveData<String> by lazy(LiveDataSupplier.imageUrlFactory)
    val audioUrlLiveData: MutableLiveData<String> by lazy(LiveDataSupplier.audioUrlFactory)
    val audioTransUrlLiveData: MutableLiveData<String> by lazy(LiveDataSupplier.audioTransUrlFactory)
    /**
     * Set by startDownload and startUpload, or by the caller before uploadAll. Reading it (getCallback
     * from Java), downloadFile or uploadAll before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callback: Callback


    /**
     * These return the same lazily created instances as the fields, for getter-style access.
     */
    fun getAudioUrl(): MutableLiveData<String> {
        return audioUrlLiveData
    }

    fun getAudioTransUrl(): MutableLiveData<String> {
        return audioTransUrlLiveData
    }

    fun getImageUrl(): MutableLiveData<String> {
        return imageUrlLiveData
    }


    /**
     * The try only covers the launch itself; failures inside the download are reported by
     * downloadFile through callback.onDownloadError, not caught here.
     */
    fun startDownload(
        context: Context,
        url: String,
        fileName: String,
        retrofit: UploadApi,
        listener: Callback
    ) {
        this.callback = listener
        try {

            viewModelScope.launch {
                // The target directory is always ServerPaths.videoPath here, so the
                // externalCacheDir default is never used on this path.
                downloadFile(context, url, fileName, retrofit, ServerPaths.videoPath)
            }
        } catch (e: Exception) {

            e.printStackTrace()
            CrashReport.postCatchedException(e);
        }


    }

    /**
     * Starts a new coroutine in viewModelScope rather than in the caller's coroutine, so when
     * uploadAll calls it, it is not a child of that IO coroutine and runs on viewModelScope's
     * dispatcher.
     */
    fun downloadFile(
        ctx: Context,
        url: String,
        fileName: String,
        retrofit: UploadApi,
        directory: String?
    ) {
        viewModelScope.launch {
            var input: InputStream? = null
            var responseBody: ResponseBody? = null
            var fos: FileOutputStream? = null
            val buffer = ByteArray(2048)
            var len: Int
            callback.onDownloadStart()
            try {
                // A failed fetch passes the exception object to onDownloadError and returns before
                // any folder or file is touched; later failures report a message string instead.
                responseBody = try {
                    retrofit.fetchUrl(url)
                } catch (e: Exception) {

                    Log.i("下载器", "downLoading: retrofit.loading(url)异常")
                    e.printStackTrace()
                    callback.onDownloadError(e)
                    return@launch
                }
                input = responseBody.source().inputStream()
                responseBody.contentLength()

                // Used only when directory is null: the external cache directory when available,
                // otherwise the internal cache, plus a jing_pic subfolder, e.g. cache path /x
                // gives /x/jing_pic.
                val defaultPath = (ctx.externalCacheDir ?: ctx.cacheDir).path + File.separator + "jing_pic"
                val directoryPath: String = directory ?: defaultPath


                //创建文件夹
                val file = File(directoryPath)
                // A failed mkdirs is only logged; any resulting failure to open the file lands in
                // the outer catch.
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        Log.i("DownLoadUtils:", "创建文件夹成功，${file.path}")
                    } else {
                        Log.i("DownLoadUtils:", "创建文件夹失败，${file.path}")
                    }
                }
                val video = File(file.path, fileName)
                // An existing file with the same name is deleted first, so the download replaces
                // it.
                if (video.exists()) {
                    video.delete()
                }

                Log.e("PostViewModel:", "图片路径：${file.path + fileName}")

                fos = FileOutputStream(video)

                // Copies in chunks of at most 2048 bytes until read returns -1 at end of stream,
                // e.g. a 5000-byte body can be written as 2048, 2048 and 904 bytes, though read
                // may return fewer per call.
                while ((input.read(buffer).also { len = it }) != -1) {
                    fos.write(buffer, 0, len)
                }
                fos.flush()
                // The 200 is a fixed value, not the HTTP status; the path is the full file path
                // inside directoryPath.
                callback.onDownloadSuccess(200, video.path)
                Log.e("PostViewModel:", "下载成功")
            } catch (e: Exception) {
                Log.e("PostViewModel:", "下载失败，$e")

                e.printStackTrace()
                callback.onDownloadError("下载失败，$e")
            } finally {
                // Each stream is closed in its own try, so a failure closing input still lets fos
                // close. Either may still be null if an earlier step failed.
                try {
                    input?.close()
                } catch (e: IOException) {
                    Log.e("PostViewModel:", "input.close()失败，${e}")

                }
                try {
                    fos?.close()
                } catch (e: IOException) {
                    Log.e("PostViewModel:", "fos.close()失败，${e}")
                }
            }
        }
    }

    /**
     * Runs on Dispatchers.IO. onUploadStart and uploadVideo run in an async child, and the awaited
     * result decides between onUploadSuccess and onUploadError.
     */
    fun startUpload(
        context: Context,
        retrofit: UploadApi,
        resultImageName: String,
        soundTime: String,
        listener: Callback
    ) {
        this.callback = listener
        viewModelScope.launch(Dispatchers.IO) {
            /*
            总上传入口
            * */
            // 在IO线程中执行网络请求等操作
            val response = async {
                callback.onUploadStart();
                uploadVideo(context, retrofit, resultImageName, soundTime)
            }
            try {

                // uploadVideo returns null for an unset path, a thrown request or a code other
                // than 200, so those cases arrive here as null; the catch handles exceptions that
                // escape it.
                val result = response.await()
                if (result == null) {
                    callback.onUploadError("上传失败,返回结果为null");
                    Log.d("PostViewMode", "request_video: 上传失败")
                } else {
                    callback.onUploadSuccess(200,result)
                }

                // result中包含服务器返回的信息
            } catch (e: Exception) {
                // 处理请求失败或异常情况
                callback.onUploadError("上传失败,"+e.toString())
                e.printStackTrace()
                Log.e("ERROR", e.toString())
            }
        }
    }


    /**
     * Uploads the picture in imageUrlLiveData, then downloads the processed picture the server
     * names in info.url into the default folder of downloadFile. callback must be set first.
     */
    fun uploadAll(context: Context, api: UploadApi) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                callback.onUploadStart()
                val result = uploadImage(context, api)
                // A null result means an exception occurred or the image path was missing.
                if (result == null || result.code != 200) {
                    // A result with a code other than 200 is reported with its toString, and no
                    // download is attempted.
                    callback.onUploadError("上传失败,返回结果为${result}")
                    return@launch
                }
                callback.onUploadSuccess(200, result)

                val url = result.info?.url
                if (url == null) {
                    callback.onDownloadError("下载失败,返回结果没有图片地址")
                    return@launch
                }
                // The file name is the text after the last slash, e.g. a url ending in /out/a1.png
                // saves as a1.png; a url with no slash keeps the whole url as the name. Errors
                // inside downloadFile reach its own download callbacks, not this catch.
                downloadFile(context, url, url.substringAfterLast('/'), api, null)
            } catch (e: Exception) {
                callback.onUploadError("上传失败," + e.toString())
                e.printStackTrace()
                Log.e("ERROR", e.toString())
            }
        }
    }

    /**
     * Builds a four-part form from resultImageName, both audio files and soundTime, and returns
     * the server result only when its code is 200, otherwise null.
     */
    suspend fun uploadVideo(
        context: Context,
        retrofit: UploadApi,
        resultImageName: String,
        soundTime: String,
    ): VideoResponseResult? {
        val responseBody = try {
            // 创建 RequestBody 对象
            val originalSoundFile = File(getAudioUrl().value!!)
            // Both paths are read with !!, so an unset audio path throws here and the catch below
            // turns it into a null return, the same as a failed request.
            val processSoundFile = File(getAudioTransUrl().value!!)

            // 创建 MultipartBody 来构建multipart表单数据
            val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM) // 表单类型
                .addFormDataPart("resultImageName", resultImageName) // 添加字符串字段

                .addFormDataPart(
                    "originalSoundFile",
                    originalSoundFile.name,
                    originalSoundFile.asRequestBody("application/octet-stream".toMediaType())
                )
                .addFormDataPart(
                    "processSoundFile",
                    processSoundFile.name,
                    processSoundFile.asRequestBody("application/octet-stream".toMediaType())
                )
                .addFormDataPart("soundTime", soundTime) // 添加字符串字段
                .build()
            // 调用 Retrofit 接口进行上传
            retrofit.mergeImageAndSound(multipartBody.parts)
        } catch (e: java.lang.Exception) {
            Log.i("ImageSelectViewModel:", e.toString())
            e.printStackTrace()
            return null
        }

        try {
            if (responseBody.code != 200) {
                Log.i("ImageSelectViewModel:", "code!=200 msg = ${responseBody.msg}")
                return null
            } else {
                Log.i("ImageSelectViewModel:", responseBody.toString())
                return responseBody
            }

        } catch (e: java.lang.Exception) {
            Log.i("ImageSelectViewModel:", e.toString())
            e.printStackTrace()
        }

        return responseBody
    }

    /**
     * Sends the picture at imageUrlLiveData as a single part named originalImageFile and returns
     * the parsed result without checking its code, which uploadAll does. Returns null when the
     * path is unset or the request throws.
     */
    suspend fun uploadImage(context: Context, retrofit: UploadApi): ImageUploadResult? {
        val responseBody = try {

            // 创建 RequestBody 对象
            val image = File(getImageUrl().value!!)

            val requestBody = image.asRequestBody("multipart/form-data".toMediaType())
            val imagePart =
                MultipartBody.Part.createFormData("originalImageFile", image.name, requestBody)


            retrofit.uploadImage(imagePart)
        } catch (e: java.lang.Exception) {
            Log.i("ImageSelectViewModel:", e.toString())
            e.printStackTrace()
            return null
        }

        try {
            Log.i("ImageSelectViewModel:", responseBody.toString())
            return responseBody

        } catch (e: java.lang.Exception) {
            Log.i("ImageSelectViewModel:", e.toString())
            e.printStackTrace()
        }

        return null
    }

    /**
     * Supplies the initial value for each lazy LiveData field: indexes 0, 1 and 2 each yield a new
     * empty MutableLiveData, and any other index throws NullPointerException. Only the three
     * companion instances are created, so the else branch is not reached from this class.
     */
    private class LiveDataSupplier(private val index: Int) : Lambda<MutableLiveData<String>>(0),
        Function0<MutableLiveData<String>> {
        companion object {
            /**
             * Index 0 backs audioUrlLiveData, 1 audioTransUrlLiveData and 2 imageUrlLiveData.
             */
            val audioUrlFactory = LiveDataSupplier(0)
            val audioTransUrlFactory = LiveDataSupplier(1)
            val imageUrlFactory = LiveDataSupplier(2)
        }
        override fun invoke(): MutableLiveData<String> {
            return when (index) {
                0 -> MutableLiveData<String>()
                1 -> MutableLiveData<String>()
                2 -> MutableLiveData<String>()
                else -> throw NullPointerException()
            }
        }
    }

}

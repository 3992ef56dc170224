/*
 * Test screen: onCreate makes the recorder button and two time labels visible with fixed text and
 * a progress background. showDialog shows a lazily built AppDialog. downloadTest runs
 * PostViewModel.startDownload against an UploadApi service. The callback only logs each download
 * and upload stage under logTag, so results show in the log alone.
 */
package com.example.jing_pic.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.camera.ApiClient
import app.dialog.AppDialog
import app.network.UploadApi
import app.ui.ViewDismissAction
import com.example.jing_pic.R
import com.example.jing_pic.viewmodel.PostViewModel

class TestUnitActivity : AppCompatActivity() {
    private val logTag="测试活动"
    /**
     * Built on the first showDialog call; the positive button gets a ViewDismissAction made with
     * this dialog.
     */
    private val testDialog by lazy{
        AppDialog(this@TestUnitActivity).apply {
            setMessage("每行最多显示十五个字多余的转行dialog最多两行")
            setNegativeButton("取消")
            setPositiveButton("知道了", ViewDismissAction(this))
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_unit)
        findViewById<ImageView>(R.id.recorder_btn).visibility= View.VISIBLE
        findViewById<TextView>(R.id.time_count_1).visibility=View.VISIBLE
        findViewById<TextView>(R.id.time_count_2).visibility=View.VISIBLE
        findViewById<TextView>(R.id.time_count_1).text="重录"
        findViewById<TextView>(R.id.time_count_2).text="0:00"
        findViewById<ImageView>(R.id.recorder_background).setImageResource(R.drawable.progress_background2)
    }

    fun showDialog(view: View) {
        testDialog.show()
    }

    fun downloadTest(view: View) {
        //测试下载器

            Log.i(logTag, "downloadTest: 主线程: " + Thread.currentThread())
            // A millisecond timestamp names the file, e.g. 1234567890123.mp4, so each call gets a
            // new name unless two run in the same millisecond.
            val fileName = "${System.currentTimeMillis()}.mp4"
            ApiClient.instance.apply {
                //设置基本路径
                setBaseUrl("http://203.0.113.10:80/")
                // create is called only after setBaseUrl has run on the same shared ApiClient
                // instance.
                val service = create(UploadApi::class.java)
                // A new PostViewModel is made on each call instead of being obtained from a
                // ViewModel provider, so none is kept between calls or across configuration
                // changes.
                val viewModel=PostViewModel()
                //下载和上传流程
                viewModel.startDownload(
                        this@TestUnitActivity,
                        "static/JingHuaCachePic_1597203242091_weird_1597203284453.mp4*",
                        fileName,
                        service,
                        object :
                                PostViewModel.Callback {
                            override fun onDownloadSuccess(code: Int, result: String) {
                                Log.i(logTag, "downloadSuccess: ")
                            }

                            override fun onDownloadStart() {
                                Log.i(logTag, "downloadSatrt:")
                            }

                            override fun onDownloadError(error: Any) {
                                Log.i(logTag, "downpdoadFailed: ")
                            }

                            override fun onUploadSuccess(code: Int, result: Any?) {
                                Log.i(logTag, "uploadSuccess: ")
                            }

                            override fun onUploadStart() {
                                Log.i(logTag, "uploadSatrt:")
                            }

                            override fun onUploadError(error: Any) {
                                Log.i(logTag, "updoadFailed: ")
                            }

                        })
        }


    }
}

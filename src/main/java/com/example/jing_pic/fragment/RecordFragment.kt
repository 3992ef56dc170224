/*
 * Drives the screen that records a voice over a captured picture, changes the voice, uploads both
 * and then shares or downloads the resulting video. The mode field (0 interaction, 1 recording, 2
 * result) is set only through setUiMode, and ButtonClickListener and onBackPressed read it to pick
 * their action. showPhoto animates the picture and then calls uploadAudio. The two inner panels
 * call shareEvent or postForVideo. Those go through PostViewModel, first uploading when
 * videoResult is null and otherwise sharing the result link or downloading the video. Callbacks
 * store videoResult and post button resets onto the main-thread handler.
 */
package com.example.jing_pic.fragment

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.example.jing_pic.R
import com.example.jing_pic.activity.CameraActivity
import com.example.jing_pic.data.VideoResponseResult
import app.dialog.AppDialog
import app.network.ServerPaths
import app.network.UploadApi
import app.camera.ApiClient
import app.camera.AudioConverter
import app.camera.AudioPlayer
import app.camera.EmptyAction
import app.camera.FileCopier
import app.camera.RecordDefaults
import app.camera.RecorderController
import app.camera.ShowDurationTask
import app.camera.UpdateProgressAction
import app.camera.listener.PostUploadCallback
import app.camera.listener.RecordButtonsReset
import com.example.jing_pic.viewmodel.PostViewModel
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * 居中偏下显示自定义布局的 Toast
 */
internal fun showToast(ctx: Context, content: String) {
    val toast = Toast(ctx)
    val inflate = LayoutInflater.from(ctx).inflate(R.layout.view_layout_toast, null, true)
    inflate.findViewById<TextView>(R.id.tv_toast_content).text = content
    toast.view = inflate
    // The vertical offset is a sixth of the screen height below center; on a 2400 px tall screen
    // the toast sits 400 px below the middle.
    toast.setGravity(Gravity.CENTER, 0, ctx.resources.displayMetrics.heightPixels / 6)
    toast.duration = Toast.LENGTH_SHORT
    toast.show()
}

class RecordFragment : Fragment(), View.OnClickListener {

    /**
     * Set in onCreateView; every view lookup in this class goes through it, so touching it earlier
     * throws.
     */
    lateinit var contentView: View;


    /**
     * 相机的工作模式
     * 0  UI 交互模式
     * 1  录音模式
     * 2  结果模式
     */
    var mode = 0

    /**
     * 录音机 的 控制器, 负责监听，控制录音
     */
    var recorder: RecorderController? = null

    /* ====== UI绑定数据 ==========*/
    /**
     * 图片的展现动画是否完成
     */
    var canDownload = false;

    /**
     * 视频是否在图库保存过了
     */
    var videoDownloaded = false


    /**
     * 保存时的图片名
     */
    val imageName = "境画_" + System.currentTimeMillis() + ".jpg"

    /**
     * 上传时使用的图片名
     */
    var uploadImageName: String? = null

    /**
     * 保存图片时复制的源文件路径
     */
    var resultImagePath: String? = null

    /**
     * 上传图片用的缓存路径
     */
    private lateinit var photoPath: String

    /**
     * 音频cache 路径
     */
    lateinit var audioPath: String

    /**
     * 音频转换后 , cache 路径
     */
    lateinit var transferAudioPath: String

    /**
     * 分享是否被点击
     */
    var shared = false;


    /*  ====== UI绑定数据 end =================*/


    private var voicePanel: VoicePanel? = null
    /**
     * Created lazily on the first switch to mode 2 and kept for later sessions.
     */
    private var sharePanel: SharePanel? = null

    /**
     * Bound to the main looper, so work posted here from network callbacks runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Null means no upload result exists yet; upload callbacks set it and setUiMode(0) clears it,
     * so a new session uploads again.
     */
    private var videoResult: VideoResponseResult? = null;

    /**
     * 未正确退出弹窗
     */
    private var exitDialog: AppDialog? = null


    /**
     * A fresh PostViewModel is built in onCreateView, so its LiveData values belong to this view
     * instance.
     */
    lateinit var viewModel: PostViewModel;

    /**
     * ViewModel 回调
     */
    inner class SharePanel(val panelView: View) : View.OnClickListener {


        /**
         * 尝试发起分享的回调
         */
        val shareCallback = object : PostViewModel.Callback {
            override fun onUploadStart() {
                Log.i("RecordFragment", "uploadStart: 开始上传")
            }

            override fun onUploadSuccess(requestCode: Int, data: Any?) {
                videoResult = data as VideoResponseResult?
                resetButtons()
                // videoResult is now set, so this second call to shareEvent skips the upload and
                // opens the share chooser.
                shareEvent(this)
            }

            override fun onUploadError(msg: Any) {
                resetButtons()
            }

            override fun onDownloadStart() {

            }

            override fun onDownloadError(msg: Any) {

            }

            override fun onDownloadSuccess(requestCode: Int, path: String) {

            }

        }


        /**
         * 尝试下载视频的回调
         */
        val uploadCallback = object : PostViewModel.Callback {

            // Shared by the upload and download timings; each start resets it, so every logged
            // duration covers only its own step.
            private var startTime: Long = 0
            override fun onUploadStart() {
                startTime = System.currentTimeMillis()
                Log.i("RecordFragment", "uploadStart: 开始上传")
            }

            override fun onUploadSuccess(requestCode: Int, data: Any?) {
                videoResult = data as VideoResponseResult?
                Log.i(
                    "RecordFragment",
                    "uploadSuccess:  耗时:${System.currentTimeMillis() - startTime}millis "
                )
                // With videoResult now set, postForVideo takes its download branch, chaining
                // upload then download from a single tap.
                postForVideo(this);
            }

            override fun onUploadError(msg: Any) {
                scheduleReset()
                // Once the screen is left there is no one to tell.
                val context = context ?: return
                // The toast is posted to the main handler because this callback may arrive off the
                // UI thread.
                handler.post { showToast(context, "上传失败 : $msg") }
            }

            override fun onDownloadStart() {
                startTime = System.currentTimeMillis()
                Log.i("RecordFragment", "downloadStart: 视频开始下载")

            }

            override fun onDownloadError(msg: Any) {
                Log.i("RecordFragment", "downloadFailed: 视频下载失败")
                scheduleReset()
                val context = context ?: return
                showToast(context, "下载失败 : $msg")
            }

            override fun onDownloadSuccess(requestCode: Int, path: String) {
                Log.i(
                    "RecordFragment",
                    "downloadSuccess: 耗时:${System.currentTimeMillis() - startTime}millis  视频下载成功"
                )
                // Set before the reset so any later download tap only shows the already-downloaded
                // toast.
                videoDownloaded = true
                handler.post(RecordButtonsReset(this@SharePanel))
                val context = context ?: return
                showToast(context, "视频下载成功，已保存至图库")
                // Asks the media scanner to index the saved file so it appears in the gallery.
                MediaScannerConnection.scanFile(context, arrayOf(File(path).absolutePath), null, null)

            }
        }

        init {
            panelView.findViewById<ConstraintLayout>(R.id.download_btn).setOnClickListener(this)
            panelView.findViewById<ConstraintLayout>(R.id.share_btn).setOnClickListener(this)
        }


        /**
         * 恢复下载和分享按钮的可点击状态
         */

        fun resetButtons() {
            panelView.findViewById<ConstraintLayout>(R.id.download_btn)?.isClickable = true;
            panelView.findViewById<ConstraintLayout>(R.id.share_btn)?.isClickable = true
        }

        fun scheduleReset() {
            handler.post(RecordButtonsReset(this))
        }



        /**
         * The download branch disables both buttons and shows the downloading indicator; the
         * callbacks later restore clickability through RecordButtonsReset.
         */
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.download_btn -> {
                    if (videoDownloaded) {
                        val context = context!!
                        showToast(context, "视频已下载过啦")
                    } else {

                        val batchShareButton = panelView.findViewById<ConstraintLayout>(R.id.share_btn)
                        batchShareButton.isClickable = false

                        val downloadingButton = panelView.findViewById<ConstraintLayout>(R.id.downloading_btn)
                        downloadingButton.visibility = View.VISIBLE

                        val button = panelView.findViewById<ConstraintLayout>(R.id.download_btn)
                        button.visibility = View.INVISIBLE

                        val downloadButton = panelView.findViewById<ConstraintLayout>(R.id.download_btn)
                        downloadButton.isClickable = false
                        postForVideo(uploadCallback)
                    }
                }
                R.id.share_btn -> {
                    // Buttons are locked only when an upload must happen first; shareCallback
                    // re-enables them on success or error.
                    if (videoResult == null) {
                        panelView.findViewById<ConstraintLayout>(R.id.download_btn)?.isClickable = false
                        panelView.findViewById<ConstraintLayout>(R.id.share_btn)?.isClickable = false
                    }
                    // 分享即可获取到数据
                    shareEvent(shareCallback)
                }
                else -> {}
            }

        }

    }


    /**
     * 变声按钮
     */
    inner class VoicePanel(val panelView: View) : View.OnClickListener {
        // 记录当前 选择的按钮
        var circleView: ImageView
        /**
         * Together with circleView, holds the current selection so the next click can clear it
         * before highlighting another.
         */
        var labelView: TextView


        /**
         * 声音变换
         * 监听变声后的返回和结果
         */

        private val voiceCallback: (Int, String) -> Unit = { what: Int, pathName: String ->
            when (what) {
                // Code 0 plays the converted file through the controller's player and sets state
                // 13; any other code is only logged.
                0 -> {
                    recorder?.let { manager ->

                        Log.i("试听文件地址", "listenExternalAudio: $pathName")
                        try {
                            manager.audioPlayer.load(pathName)
                            manager.audioPlayer.setListeners(UpdateProgressAction(manager), EmptyAction.INSTANCE)
                            manager.audioPlayer.completionListener = ShowDurationTask(manager)
                            manager.audioPlayer.play()
                            manager.setState(13)

                        } catch (e: Exception) {
                            e.printStackTrace()
                            val context = manager.context;
                            showToast(context, "音源异常，播放出错");
                        }
                    }
                    // Stored even if playback threw, because shareEvent and postForVideo measure
                    // and upload this file.
                    this@RecordFragment.transferAudioPath = pathName

                    Log.i("TAG_1", pathName)
                }
                else -> {
                    Log.i("TAG_1", pathName)

                }
            }
        }

        /**
         * The origin option starts as the current selection.
         */
        init {
            panelView.findViewById<ImageView>(R.id.origin_iv).setOnClickListener(this)
            panelView.findViewById<ImageView>(R.id.lolita_iv).setOnClickListener(this)
            panelView.findViewById<ImageView>(R.id.uncle_iv).setOnClickListener(this)
            panelView.findViewById<ImageView>(R.id.weird_iv).setOnClickListener(this)

            circleView = panelView.findViewById(R.id.origin_circle)
            labelView = panelView.findViewById(R.id.origin_tv)

        }

        /**
         * 设置 文本的 颜色
         * @param view TextView    选择的文字指示
         * @param colorHex String  颜色的16进制
         */
        fun setTextColorHex(view: TextView, colorHex: String) {
            view.setTextColor(Color.parseColor(colorHex))
        }

        /**
         * 将此选择 的 变声选项 标亮
         * @param nextText: TextView  此选项的 文本指示
         * @param nextIndicator: ImageView   选择后此选项的 选择指示
         */
        fun highlightOption(nextText: TextView, nextIndicator: ImageView) {
            nextIndicator.visibility = View.VISIBLE
            setTextColorHex(nextText, "#FF9595")
            // Records the new selection so the next onClick un-highlights this one.
            circleView = nextIndicator
            labelView = nextText
        }


        /**
         * 根据点击事件 处理 点击的选项视图
         */
        override fun onClick(v: View?) {
            // The previous selection is cleared first; an id matching no branch leaves nothing
            // highlighted.
            circleView.visibility = View.INVISIBLE
            setTextColorHex(labelView, "#333333")
            recorder?.setState(15)

            when (v?.id) {
                R.id.origin_iv -> {
                    highlightOption(
                        panelView.findViewById(R.id.origin_tv),
                        panelView.findViewById(R.id.origin_circle)
                    )
                    // No conversion runs for this choice, so transferAudioPath keeps whatever
                    // value it already had.
                    recorder?.toggleRecord()

                }
                R.id.lolita_iv -> {
                    highlightOption(
                        panelView.findViewById(R.id.lolita_tv),
                        panelView.findViewById(R.id.lolita_circle)
                    )
                    Log.i("RecordFragment", "onClick: $audioPath" + "audio.wav")
                    AudioConverter.INSTANCE.initBasePath(context!!)
                    // Converts the recorded audio to the named output with index 1; the result
                    // arrives through voiceCallback.
                    AudioConverter.INSTANCE.convert(audioPath, "lolita.wav", 1, voiceCallback)

                }
                R.id.uncle_iv -> {
                    highlightOption(
                        panelView.findViewById(R.id.uncle_tv),
                        panelView.findViewById(R.id.uncle_circle)
                    )
                    AudioConverter.INSTANCE.initBasePath(context!!)
                    AudioConverter.INSTANCE.convert(audioPath, "uncle.wav", 2, voiceCallback)
                }
                R.id.weird_iv -> {
                    highlightOption(
                        panelView.findViewById(R.id.weird_tv),
                        panelView.findViewById(R.id.weird_circle)
                    )
                    AudioConverter.INSTANCE.initBasePath(context!!)
                    AudioConverter.INSTANCE.convert(audioPath, "weird.wav", 3, voiceCallback)
                }
            }


        }
    }

    /**
     * 保存位图
     */
    fun saveImage() {
        try {

            // imageName is fixed when the fragment is created, so repeated saves use the same
            // target name.
            FileCopier.copyFile(resultImagePath, ServerPaths.picturePath + File.separator + imageName, context!!)

            showToast(context!!, "图片下载至图库");

        } catch (e: java.lang.Exception) {
            e.printStackTrace()

            showToast(context!!, "图片下载失败");

        }
    }


    /**
     * 显示截图并播放缩放动画，
     * 延迟后开始上传
     */
    fun showPhoto(bitmapPath: String) {
        // The 400 ms upload delay below equals the card animation's duration, so the upload starts
        // as the animation ends.
        this.photoPath = bitmapPath;
        contentView.findViewById<ImageView>(R.id.image_body).setImageBitmap(BitmapFactory.decodeFile(bitmapPath));
        animateImageCard()
        Log.i("RecordFragment", "inputBitmapPath: 截图保存地址：" + photoPath);

        // LiveData's value setter must be called on the main thread, which holds since showPhoto
        // is called from UI code.
        this.viewModel.imageUrlLiveData.value = this.photoPath;

        handler.postDelayed({
            uploadAudio()
        }, 400);

    }






    /**
     * 尝试跳转模式
     */
    fun switchMode(mode: Int) {
        setUiMode(mode)
    }

    /**
     * 读取音频时长（毫秒），读取失败时为 -1
     */
    private fun getAudioDuration(path: String): Int = AudioPlayer().getAudioDuration(path)

    /**
     * 分享事件
     */
    private fun shareEvent(callback: PostViewModel.Callback) {
        // Without a result this uploads first; the callback then calls back in, and the link
        // branch below opens the chooser.
        if (videoResult == null) {
            // 还没有结果时先上传
            try {
                val retrofit = ApiClient.instance;

                // The base URL is set on the shared ApiClient instance before every create call.
                retrofit.setBaseUrl("http://203.0.113.10:80/");

                val uploadApi = retrofit.create(UploadApi::class.java)

                // Returns early only when both context and uploadImageName are null; if just one
                // is null, the !! below throws and the catch reports it.
                if (context == null && uploadImageName == null) {
                    Log.i("RecordFragment", "postForVideo:  context == null&&imageName==null");
                    return;
                }

                viewModel.audioUrlLiveData.value = this.audioPath;

                viewModel.audioTransUrlLiveData.value = this.transferAudioPath;

                val audioDuration = getAudioDuration(this.transferAudioPath)
                val length = audioDuration.toFloat()
                // The duration goes to the server in seconds as text; for example, 6500 ms becomes
                // "6.5".
                val valueOf = (length / 1000).toString()

                viewModel.startUpload(context!!, uploadApi, uploadImageName!!, valueOf, callback);
            } catch (e: Exception) {
                // Every failure in this branch, including thrown null checks, goes to the caller's
                // onUploadError.
                callback.onUploadError(e)
            }
            return
        }
        try {
            // The two parts are joined by string concatenation, so h5Url is never null and the let
            // block always runs.
            val h5Url = videoResult!!.data?.serverIP + videoResult!!.data?.h5ResultUrl;
            Log.i("RecordFragment", "shareEvent: h5的网址 : $h5Url")
            h5Url.let { url ->
                shared = true
                context!!.startActivity(Intent.createChooser(Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, url)
                }, "选择您要分享的地方"))
            }
        } catch (e: Exception) {
            Log.i("RecordFragment", "shareEvent: 无法获取分享地址")
            e.printStackTrace()
            return
        }

    }


    /**
     * 主动退出校验，
     * 分享前 要询问下  在分享结果后既没有下载也没点分享那么
     * 就想当做放弃，显示询问界面
     */
    fun onBackPressed() {
        // Mode 0 either swaps in a new CameraFragment when fromMode is 10 or finishes the
        // activity. Mode 1 ignores back. Mode 2 asks before leaving unless the video was
        // downloaded or shared.
        when (mode) {

            0 -> {
                var cameraActivity = activity as CameraActivity;
                if (cameraActivity.fromMode == 10) {
                    val fragmentManager = cameraActivity.supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.replace(R.id.post_fragment, CameraFragment())
                    fragmentTransaction.commit()
                } else {
                    cameraActivity.finish()
                }
            }
            1 -> {

            }
            2 -> {
                if (videoDownloaded || shared) {
                    (activity as CameraActivity).finish();
                } else {
                    exitDialog?.show()
                }

            }
            else -> {

            }
        }

    }


    /**
     * 设置切换UI模式
     * @param mode 1 录音模式 2 分享石墨模式
     */
    fun setUiMode(mode: Int) {
        // mode is stored before any view work, so callers that read mode right after see the new
        // value even if a lookup below throws.
        this.mode = mode
        when (mode) {
            0 -> {
                contentView.findViewById<ImageView>(R.id.top_back)!!.visibility = View.VISIBLE
                contentView.findViewById<ImageView>(R.id.top_back)!!.setImageResource(R.drawable.back)
                contentView.findViewById<ImageView>(R.id.post_record)!!.visibility = View.VISIBLE
                contentView.findViewById<ImageView>(R.id.post_record)!!.setImageResource(R.drawable.record_btn)
                // Resets the voice choice to origin so a new session starts without a converted
                // voice selected.
                if (null != voicePanel) {
                    voicePanel!!.circleView.visibility = View.INVISIBLE
                    voicePanel!!.setTextColorHex(voicePanel!!.labelView, "#333333")
                    recorder?.setState(15)
                    val origin_text: TextView = voicePanel!!.panelView.findViewById(R.id.origin_tv)
                    val origin_circle: ImageView = voicePanel!!.panelView.findViewById(R.id.origin_circle)
                    voicePanel!!.highlightOption(origin_text, origin_circle)

                }
                voicePanel?.run {
                    panelView.visibility = View.INVISIBLE
                }
                sharePanel?.run {
                    panelView.visibility = View.INVISIBLE
                }
                // Clearing these flags and videoResult makes the next result session upload and
                // ask before exit again.
                videoDownloaded = false
                shared = false
                videoResult = null
            }
            1 -> {
                contentView.findViewById<ImageView>(R.id.top_back)!!.visibility = View.INVISIBLE
                contentView.findViewById<ImageView>(R.id.hint_tip)!!.visibility = View.INVISIBLE
                contentView.findViewById<ImageView>(R.id.post_record)!!.setImageResource(R.drawable.pause_btn)
                // Mode 1 keeps the record button visible but shows the pause image, since the same
                // button stops recording.
                contentView.findViewById<View>(R.id.recorder_container)!!.visibility = View.VISIBLE
            }

            2 -> {
                contentView.findViewById<ImageView>(R.id.top_back).visibility = View.VISIBLE
                contentView.findViewById<ImageView>(R.id.top_back).setImageResource(R.drawable.close_black)
                contentView.findViewById<ImageView>(R.id.post_record).visibility = View.INVISIBLE

                // The panels are created on the first entry to mode 2 and then only shown again.
                voicePanel = voicePanel ?: let {
                    val transfer_layout: View = contentView.findViewById(R.id.transfer_layout)
                    VoicePanel(transfer_layout)
                }
                voicePanel?.run {
                    voicePanel!!.panelView.visibility = View.VISIBLE

                }
                sharePanel = sharePanel ?: let {
                    val share_panel = contentView.findViewById<View>(R.id.button_group)
                    // 初始化分享归属面板
                    SharePanel(share_panel)

                }
                sharePanel?.run {
                    sharePanel!!.panelView.visibility = View.VISIBLE
                }
            }
            else -> {

            }


        }
    }


    /**
     * 图片卡片的缩放和位移动画
     */
    fun animateImageCard() {
        // Scales the card to 300 dp across the screen width; with density 3 and width 1080 px,
        // scale is 900/1080 ≈ 0.833.
        val scale: Float = (300 * RecordDefaults.density / RecordDefaults.screenWidth).toFloat()
        val scaleXAnimator: ObjectAnimator = ObjectAnimator.ofFloat(contentView.findViewById<CardView>(R.id.image_card), "scaleX", scale).apply {
            duration = 300 + 100
        }
        val scaleYAnimator: ObjectAnimator = ObjectAnimator.ofFloat(contentView.findViewById<CardView>(R.id.image_card), "scaleY", scale).apply {
            duration = 300 + 100
        }
        scaleXAnimator.start()
        scaleYAnimator.start()


        /**
         * 偏移量
         */

        val eY = -(1f - scale) * RecordDefaults.screenWidth / 2 + 10 * RecordDefaults.density
        // eY lifts the card by half the width it lost, plus a 10 dp margin; with the numbers
        // above, -(0.167 × 540) + 30 ≈ -60 px.
        ObjectAnimator.ofFloat(contentView.findViewById<CardView>(R.id.image_card), "translationY", 0f, eY).apply {
            duration = 300 + 100

        }.start()


        // 延迟时刻CardView
        handler.postDelayed({
            // 动画结束时刻，将录音按钮 置为不可点击 并 显示加载部分
            contentView.findViewById<ImageView>(R.id.post_record).isClickable = false;
            // These loading views stay visible until onStart hides them again while mode is 0.
            contentView.findViewById<ImageView>(R.id.image_loading).visibility = View.VISIBLE
            contentView.findViewById<ProgressBar>(R.id.image_progressbar).visibility = View.VISIBLE
            contentView.findViewById<View>(R.id.image_alpha).visibility = View.VISIBLE

        }, 300 + 100);
    }

    /**
     * 切换界面创建界面
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val record_fragment: View = inflater.inflate(R.layout.record_fragment, container, false)
        contentView = record_fragment;
        viewModel = PostViewModel()
        /**
         * 绑定  动作
         */
        record_fragment.findViewById<ImageView>(R.id.post_record).setOnClickListener(ButtonClickListener(0, this))
        // Each listener carries the code that ButtonClickListener switches on: 0 record, 1 back, 2
        // save.
        record_fragment.findViewById<ImageView>(R.id.top_back).setOnClickListener(ButtonClickListener(1, this))
        record_fragment.findViewById<ImageView>(R.id.image_download).setOnClickListener(ButtonClickListener(2, this))
        // Confirming in the dialog dismisses it and finishes the hosting activity.
        exitDialog = AppDialog(context!!).apply {
            setMessage("内容还未保存，是否退出？")
            setNegativeButton("取消")
            setPositiveButton("退出") {
                exitDialog?.dismiss()
                activity?.finish()
            }

        }

        Log.i("相机Fragment", "onCreateView: 录音 Fragment 创建")

        return record_fragment;
    }

    override fun onStart() {
        super.onStart()
        if (mode == 0) {
            // The download icon shows only once canDownload is true, and the loading overlay is
            // hidden again.
            contentView.findViewById<ImageView>(R.id.image_download).visibility = if (canDownload) View.VISIBLE else View.INVISIBLE
            contentView.findViewById<ImageView>(R.id.image_loading).visibility = View.INVISIBLE
            contentView.findViewById<ProgressBar>(R.id.image_progressbar).visibility = View.INVISIBLE
            contentView.findViewById<View>(R.id.image_alpha).visibility = View.INVISIBLE
        }
        Log.i("RecordFragment", "onStart: ")


    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops through state 15, then releases the player and the AudioRecord held by the
        // controller.
        recorder?.run {

            setState(15)
            audioPlayer.player?.release()
            recorder?.audioRecord?.release()

        }

        Log.i("相机Fragment", "onCreateView: 录音 Fragment 销毁")
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onClick(v: View?) {


    }

    /**
     * 音频上传
     */
    fun uploadAudio() {
          val retrofit = ApiClient.instance;

        /**
         * 自己服务器地址
         */
       retrofit.setBaseUrl("http://203.0.113.10:80/");


        val uploadApi = retrofit.create(UploadApi::class.java)

        if (null != context) {
            // A fresh LongRef is passed with each upload, and uploadAll runs only while the
            // fragment has a context.
            viewModel.callback = PostUploadCallback(this, Ref.LongRef())
            viewModel.uploadAll(context!!, uploadApi)
        }

    }


    /**
     * 针对 要下载到图库 的url 操作
     *
     */
    private fun postForVideo(callback: PostViewModel.Callback) {
        // Three cases: already downloaded shows a toast; no result uploads first; otherwise the
        // result's video URL is downloaded.
        if (!videoDownloaded) {
            try {
                if (videoResult == null) {



                    val retrofit = ApiClient.instance;

                    /**
                     * 自己服务器地址
                     */
                    retrofit.setBaseUrl("http://203.0.113.10:80/");


                    val uploadApi = retrofit.create(UploadApi::class.java)


                    if (context == null && uploadImageName == null) {
                        Log.i("RecordFragment", "postForVideo:  context == null&&imageName==null");
                        return;
                    }



                    viewModel.audioUrlLiveData.value = this.audioPath;

                    viewModel.audioTransUrlLiveData.value = this.transferAudioPath;

                    val audioDuration = getAudioDuration(this.transferAudioPath)
                    val length = audioDuration.toFloat()
                    val valueOf = (length / 1000).toString()

                    viewModel.startUpload(context!!, uploadApi, uploadImageName!!, valueOf, callback);
                } else {
                    if (context == null) {
                        return;
                    }

                    // The local file is named from the current millisecond time plus ".mp4", so
                    // each download gets its own name.
                    val localFileUrl = (System.currentTimeMillis().toString() + ".mp4")

                    val retrofit = ApiClient.instance;

                    /**
                     * 自己服务器地址
                     */
                    retrofit.setBaseUrl("http://203.0.113.10:80/");


                    val uploadApi = retrofit.create(UploadApi::class.java)

                    val serverVideoUrl = videoResult?.data?.videoResultUrl

                    if (serverVideoUrl == null) {
                        return;
                    }

                    Log.i("RecordFragment", "postForVideo: 拿到的视频地址 $serverVideoUrl")
                    this.viewModel.startDownload(context!!, serverVideoUrl, localFileUrl, uploadApi, callback)
                }

            } catch (e: Exception) {
                // Errors from either branch reach the callback as upload errors, which schedules
                // the button reset.
                callback.onUploadError(e)
                e.printStackTrace()
            }
        } else {
            showToast(context!!, "视频已下载过啦");

        }
    }


}

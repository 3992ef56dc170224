/*
 * Receives upload and download events from PostViewModel on behalf of one RecordFragment. The
 * LongRef timer is set when the upload starts, and both success handlers log elapsed time against
 * it. Upload success stores the image name taken from the returned URL. Download success stores
 * the local path, then posts an image decode and a RecordViewsUpdater to the fragment's handler.
 * Either error shows the activity's error fragment.
 */
package app.camera.listener

import android.graphics.BitmapFactory
import android.util.Log
import android.widget.ImageView
import app.ViewIds
import com.example.jing_pic.activity.CameraActivity
import com.example.jing_pic.fragment.RecordFragment
import com.example.jing_pic.viewmodel.PostViewModel
import java.io.File
import kotlin.jvm.internal.Ref
import model.ImageUploadResult

class PostUploadCallback(
    val recordFragment: RecordFragment,
    val timer: Ref.LongRef
) : PostViewModel.Callback {
    override fun onUploadStart() {
        timer.element = System.currentTimeMillis()
    }
    override fun onUploadSuccess(code: Int, result: Any?) {
        (result as ImageUploadResult).info?.run {
            // For url "a/b/c.png", idx is 3 and the name becomes "c.png"; with no slash, idx is -1
            // and the whole url is kept; a null url sets the name to null, and null info leaves it
            // unchanged.
            val idx = url?.lastIndexOf('/')
            recordFragment.uploadImageName = idx?.let { url?.substring(it+1)}
        }

        Log.i("RecordFragment","uploadSuccess: 耗时:${System.currentTimeMillis() -  timer.element}" +
                "millis 图片名字: ${recordFragment.uploadImageName}")
        Log.d("提交图片", "postToClone: 提交成功")
    }
    override fun onUploadError( message: Any){
        // A detached fragment has no activity, so the error is dropped.
        val activity = recordFragment.activity as CameraActivity? ?: return
        activity.showErrorFragment()
    }

    override fun onDownloadStart() {
    }

    override fun onDownloadSuccess(code: Int, path: String) {
        recordFragment.run {
            canDownload = true
            resultImagePath = path
            // The decode runs on the handler's thread, and the existence check skips it if the
            // file is gone.
            handler.post{
                if(File(path).exists()){
                    val options = BitmapFactory.Options()
                    contentView.findViewById<ImageView>(ViewIds.image_body).setImageBitmap(BitmapFactory.decodeFile(path, options))
                }
            }
                handler.post(RecordViewsUpdater(recordFragment))

            Log.i("下载图片", path)
            // Time is measured from upload start, because onDownloadStart never resets the timer.
            Log.i("RecordFragment","downloadSuccess:  耗时:${System.currentTimeMillis() -  timer.element}" +
                    "millis ")
        }
    }
    override fun onDownloadError( message: Any) {
        Log.i("下载图片", message.toString())
        val activity = recordFragment.activity as CameraActivity? ?: return
        activity.showErrorFragment()
    }

}

/*
 * Handles a captured bitmap by replacing the post_fragment container with a new RecordFragment and
 * handing both to SaveBitmapTask, then logs the class of each fragment the activity's manager
 * holds.
 */
package app.camera.listener

import android.graphics.Bitmap
import android.util.Log
import app.ui.SaveBitmapTask
import com.example.jing_pic.R
import com.example.jing_pic.activity.CameraActivity
import com.example.jing_pic.fragment.CameraFragment
import com.example.jing_pic.fragment.RecordFragment

class BitmapRecordNavigator(val cameraFragment: CameraFragment): (Bitmap) -> Unit{
    override fun invoke(bitmap: Bitmap) {
        val activity = cameraFragment.activity as CameraActivity
        activity.supportFragmentManager.beginTransaction()
            .let {
                val fragment = RecordFragment()
                it.replace(R.id.post_fragment, fragment)
                // runOnCommit runs the task only after this transaction is committed, so the save
                // starts once the fragment has been added.
                it.runOnCommit(SaveBitmapTask(fragment,bitmap))
                it.commit()
            }
        activity.supportFragmentManager.apply {
            for (fragment in this.fragments) {
                Log.i("提交流程界面","dispensePath: fragment name = ${fragment.javaClass.name}")
            }
        }
    }
}

package com.elvalia.croppylib

import android.app.Activity
import com.elvalia.croppylib.main.CropRequest
import com.elvalia.croppylib.main.CroppyActivity

/**
 * Starts the crop screen. The result comes back to the activity's onActivityResult with the
 * request's requestCode.
 */
object Croppy {

    fun start(activity: Activity, cropRequest: CropRequest) {
        val intent = CroppyActivity.newIntent(activity, cropRequest)
        activity.startActivityForResult(intent, cropRequest.requestCode)
    }
}

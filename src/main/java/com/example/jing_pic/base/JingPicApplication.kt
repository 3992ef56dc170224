/*
 * Runs once when the app starts. It sets up Bugly crash reporting, sets the ServerPaths picture
 * and video folders under external storage, and keeps the Application in mInstance as a global
 * Context.
 */
package com.example.jing_pic.base

import android.app.Application
import android.content.Context
import android.os.Environment

import com.tencent.bugly.crashreport.CrashReport

import app.network.ServerPaths

import java.io.File

class JingPicApplication : Application() {

    companion object {
        /**
         * It is lateinit, so reading it before onCreate runs throws.
         */
        lateinit var mInstance: Context
    }

    override fun onCreate() {
        super.onCreate()
        //初始化bugly
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        ServerPaths.picturePath = Environment.getExternalStorageDirectory().path + File.separator + "jing_hua/picture"
        ServerPaths.videoPath = Environment.getExternalStorageDirectory().path + File.separator + "jing_hua/video"

        mInstance = this
    }
}

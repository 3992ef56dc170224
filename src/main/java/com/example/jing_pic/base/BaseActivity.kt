/*
 * An open base class for the app's activities; its onCreate just calls AppCompatActivity's
 * onCreate.
 */
package com.example.jing_pic.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}

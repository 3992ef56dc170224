/*
 * Keeps the chosen photo Uris in a LiveData that is created only when first accessed.
 */
package com.example.jing_pic.viewmodel

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ImageSelectViewModel: ViewModel() {
    // 所选择照片的存储
    private val selectedPhotosLazy = lazy<MutableLiveData<List<Uri>>>{MutableLiveData()}
}

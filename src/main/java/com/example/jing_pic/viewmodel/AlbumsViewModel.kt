/*
 * Holds album data for the screens: a LiveData map from folder name to image items and a LiveData
 * list of categories, each created on first access. getAlbumItems turns the allLabel display text
 * into the map's "all" key and looks up any other category as a folder name.
 */
package com.example.jing_pic.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.albums.loader.AlbumsLoaderHolder
import com.example.jing_pic.albums.AlbumsCategoryItem
import com.example.kotlin_photo.albums.AlbumsItem

/**
 * 管理相册数据类
 */
class AlbumsViewModel:ViewModel(){
    val allLabel = "所有图片"
    private val albumsMapLazy = lazy<MutableLiveData<HashMap<String,ArrayList<AlbumsItem>>>>{MutableLiveData()}
    val categoriesLazy = lazy<MutableLiveData<ArrayList<AlbumsCategoryItem>>>{MutableLiveData()}
    var cache: AlbumsLoaderHolder? = null
    /**
     * 根据 category 获取相册的 items
     */
    fun getAlbumItems(category:String): ArrayList<AlbumsItem> {
        val value = getAlbumsMap().value
        return if (category == allLabel)
            value?.get("all")!!
        else
            value!![category]!!
    }

    /**
     * Reading the lazy value creates the LiveData once; every later call returns that same
     * instance.
     */
    fun getAlbumsMap() = albumsMapLazy.value
}

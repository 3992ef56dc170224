/*
 * Queries the MediaStore for external images through a CursorLoader, newest first, and groups the
 * rows by the folder that holds each file. The LoaderManager calls onCreateLoader and then
 * onLoadFinished. onLoadFinished rebuilds albumsMap and the flat item list, stores the flat list
 * under the "all" key and hands the map to the listener.
 */
package com.example.kotlin_photo.albums

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

/**
 * 获取内存卡中所有照片的位置
 */
class AlbumsLoader (ctx: Context): LoaderManager.LoaderCallbacks<Cursor> {
    lateinit var ctx: Context
    val loaderId = 1
    private val projection = arrayOf(
        MediaStore.Files.FileColumns.DATA,//图片路径
        MediaStore.Files.FileColumns.DISPLAY_NAME,//图片名称
        MediaStore.Files.FileColumns.DATE_ADDED,//图片被添加到媒体数据库的秒数
        MediaStore.MediaColumns._ID,
        )
    private val albumsMapLazy = lazy<HashMap<String,ArrayList<AlbumsItem>>>{ hashMapOf<String,ArrayList<AlbumsItem>>()}
    private val allItemsLazy = lazy<ArrayList<AlbumsItem>>{ arrayListOf<AlbumsItem>() }
    var  listener:OnAlbumsLoadedListener?= null

    init {
        this.ctx = ctx
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Only loaderId, which is 1, is served; any other id ends in an exception.
        if (id != loaderId) throw NullPointerException()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // projection[2] is DATE_ADDED, so the rows come sorted with the most recently added first.
        val sortOrder = projection[2] + " DESC"  // 排序
        return CursorLoader(
            ctx,
            uri,
            projection,
            null,
            null,
            sortOrder
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        Log.d("Loader:onLoadFinished", "onLoadFinished-start")
        // A null or empty cursor leaves the previous map as it was, and the listener is not
        // called.
        if (data != null && data.moveToFirst()) {
            // Clearing first stops a reload from appending duplicates to the lists built last
            // time.
            albumsMap.clear()
            allItems.clear()

            while (true) {
                if (data.isAfterLast) break
                val pathColumnIndex = data.getColumnIndex(projection[0])
                val path = data.getString(pathColumnIndex)
                val idColumnIndex = data.getColumnIndex(projection[3])
                val _id = data.getInt(idColumnIndex)
                val dateColumnIndex = data.getColumnIndex(projection[2])
                val date = data.getLong(dateColumnIndex)
                // For example, /storage/emulated/0/DCIM/Camera/a.jpg gives dirs "Camera" and name
                // "a.jpg".
                val nameAndDir:List<String> = path.split("/")
                val dirs  = nameAndDir[nameAndDir.size - 2]
                val name = nameAndDir[nameAndDir.size - 1]
                val item = AlbumsItem(_id,dirs,path,name,date)
                
                allItems += item
                if (albumsMap[dirs] == null) albumsMap[dirs] = arrayListOf(item)
                else albumsMap[dirs]!! += item
                
                // Advancing at the end of the loop and checking isAfterLast at the top visits each
                // row once.
                data.moveToNext()
                Log.i("TAG", "path->$path")
                Log.i("TAG", "date->$date")
            }
            // The "all" entry is the allItems list itself, so the clear() on the next load empties
            // it as well.
            albumsMap["all"] = allItems
            // The listener gets this loader's own map, which later loads clear and refill.
            listener?.onAlbumsLoaded(albumsMap)
            Log.d("Loader:onLoadFinished", "onLoadFinished-end")
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }
    
    interface OnAlbumsLoadedListener{
        fun onAlbumsLoaded(albums:HashMap<String,ArrayList<AlbumsItem>>)
    }
    /**
     * 图片信息
     */
    val albumsMap by albumsMapLazy

    private val allItems by allItemsLazy
}

/*
 * Shows album images in a RecyclerView. createItem inflates each cell, and bindItem asks
 * ImageLoader for a size from the item's path, loads the image at that size, and sets a
 * CropClickListener that gets this adapter and the item.
 */
package com.example.jing_pic.albums.adapter

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.example.jing_pic.R
import com.example.jing_pic.base.BaseRecyclerAdapter
import com.example.kotlin_photo.albums.AlbumsItem

import app.albums.click.CropClickListener
import app.image.load.core.ImageLoader

class AlbumsAdapter(ctx: Context, activity: Activity) : BaseRecyclerAdapter<AlbumsItem, RecyclerView.ViewHolder>(ctx) {
    /**
     * Lazy, so the ImageLoader is built on the first bind only and reused for every later row.
     */
    private val imageLoader = lazy { ImageLoader() }
    var activity: Activity = activity

    override fun bindItem(holder: RecyclerView.ViewHolder, i: Int) {
        with(holder as AlbumsHolder) {
            val albumsItem = items[i]
            // The path is parsed as a Uri only to get a size; its x and y become the load width
            // and height.
            val point = imageLoader.value.getImageSize(Uri.parse(albumsItem.path), ctx)
            imageLoader.value.loadImage(ctx, point.x, point.y, imageView, albumsItem.path)
            imageView.setOnClickListener(CropClickListener(this@AlbumsAdapter, albumsItem))
        }
    }

    override fun createItem(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(ctx).inflate(R.layout.item_albums, group, false)
        return AlbumsHolder(itemView)
    }

    inner class AlbumsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.item_albumd)
    }

}

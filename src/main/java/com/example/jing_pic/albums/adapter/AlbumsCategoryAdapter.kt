/*
 * Lists album folders in a RecyclerView, one cell per AlbumsCategoryItem, with a cover image, the
 * folder name and the picture count. createItem inflates the cell and keeps its three views in
 * AlbumsHolder. bindItem fills those views from items and puts a CategoryClickListener, built from
 * this adapter and the item, on the image.
 */
package com.example.jing_pic.albums.adapter

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.jing_pic.R
import com.example.jing_pic.albums.AlbumsCategoryItem
import com.example.jing_pic.base.BaseRecyclerAdapter

import app.albums.click.CategoryClickListener
import app.image.load.core.ImageLoader

class AlbumsCategoryAdapter(ctx: Context, activity: Activity) : BaseRecyclerAdapter<AlbumsCategoryItem, RecyclerView.ViewHolder>(ctx) {
    var onCategoryClick: ((String) -> Unit)? = null
    private val imageLoader = lazy { ImageLoader() }
    override fun bindItem(holder: RecyclerView.ViewHolder, i: Int) {
        // The cast relies on createItem, which only makes AlbumsHolder; a holder of any other type
        // would throw ClassCastException.
        val holder = holder as AlbumsHolder
        val albumsCategoryItem = items[i]
        // The cover is sized from the folder item's own path, and that size is then used for the
        // load.
        val point = imageLoader.value.getImageSize(Uri.parse(items[i].path), ctx)

        imageLoader.value.loadImage(ctx, point.x, point.y, holder.imageView, items[i].path)
        holder.dirsName.text = items[i].dirsName
        // Adds the suffix 张 to the count, so a count of 12 shows as 12张.
        holder.albumsCount.text =items[i].count.toString()+"张"
        holder.imageView.setOnClickListener(CategoryClickListener(this,albumsCategoryItem))
    }

    override fun createItem(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(ctx).inflate(R.layout.item_albums_category, group, false)
        return AlbumsHolder(itemView)
    }

    inner class AlbumsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.item_albumd)
        val dirsName = itemView.findViewById<TextView>(R.id.tv_dirs_name)
        val albumsCount = itemView.findViewById<TextView>(R.id.tv_albums_count)
    }
}

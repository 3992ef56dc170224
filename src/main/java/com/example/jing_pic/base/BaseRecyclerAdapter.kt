/*
 * A generic RecyclerView adapter that owns the item list and passes onCreateViewHolder and
 * onBindViewHolder on to the subclass's createItem and bindItem.
 */
package com.example.jing_pic.base

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder>(val ctx: Context) :
    RecyclerView.Adapter<VH>() {

    var items = arrayListOf<T>()

    /**
     * Clears items, adds data's elements to it and calls notifyDataSetChanged, so every visible
     * row binds again.
     */
    fun setData(data: ArrayList<T>) {
        if (this.items != null) {
            this.items.clear()
            this.items.addAll(data)
        } else {
            this.items = data
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = if (items.size > 0) items.size else 0

    override fun onBindViewHolder(holder: VH, position: Int) = bindItem(holder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = createItem(parent, viewType)

    abstract fun bindItem(holder: VH, position: Int)

    abstract fun createItem(parent: ViewGroup, viewType: Int): VH
}

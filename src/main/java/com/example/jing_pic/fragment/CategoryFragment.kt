/*
 * Shows album categories in a three-column grid. onCreateView inflates the layout and
 * onViewCreated looks up the RecyclerView. onActivityCreated runs after both: it reads the
 * category list from the arguments, attaches a grid layout manager and the adapter, fills the
 * adapter, and sets CategorySelectAction, built from this fragment, as the click handler.
 * albumsRecycler must be assigned before onActivityCreated uses it.
 */
package com.example.jing_pic.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.jing_pic.R
import com.example.jing_pic.albums.AlbumsCategoryItem
import com.example.jing_pic.albums.adapter.AlbumsCategoryAdapter
import app.camera.listener.CategorySelectAction

class CategoryFragment : Fragment() {

    lateinit var albumsRecycler: RecyclerView
    lateinit var adapter: AlbumsCategoryAdapter
    var albumItems: ArrayList<AlbumsCategoryItem>? = null
    var onSelected: ((String) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_layout_albums, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        albumsRecycler = view.findViewById(R.id.ry_albums)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws if the fragment was created without arguments. If no list is stored under
        // "extra_data", albumItems is null and the !! at setData throws.
        albumItems =
            arguments!!.getParcelableArrayList<AlbumsCategoryItem>("extra_data")
        adapter = AlbumsCategoryAdapter(context!!, activity!!)
        val gridLayoutManager =
            GridLayoutManager(context!!, 3)
        albumsRecycler.layoutManager = gridLayoutManager //添加布局管理器
        albumsRecycler.adapter = adapter
        adapter.setData(albumItems!!)
        adapter.onCategoryClick = CategorySelectAction(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

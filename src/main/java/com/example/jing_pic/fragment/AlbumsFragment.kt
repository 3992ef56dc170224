/*
 * Shows an album list, passed in through the fragment arguments, as a three-column grid, and shows
 * a guide popup while a saved flag is unset. The view is inflated in onCreateView, the grid is
 * found in onViewCreated, and both are used in onActivityCreated. That lifecycle order matters,
 * because reading the lateinit fields any earlier would throw.
 */
package com.example.jing_pic.fragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.jing_pic.R
import com.example.jing_pic.albums.adapter.AlbumsAdapter
import com.example.kotlin_photo.albums.AlbumsItem

import app.camera.Prefs
import app.ViewIds
import app.camera.common.guide.GuidePopup

class AlbumsFragment : Fragment() {

    lateinit var contentView: View
    lateinit var albumsRecyclerView: RecyclerView
    lateinit var albumsAdapter: AlbumsAdapter
    var albumsItems: ArrayList<AlbumsItem>? = null

    companion object {
        /**
         * Callers must store the parcelable album list in the arguments under this key; a missing
         * list makes the non-null assertions in onActivityCreated throw.
         */
        @JvmStatic
        fun getExtraDataKey() =
                "extra_data"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        albumsItems = arguments!!.getParcelableArrayList(getExtraDataKey())
        albumsAdapter = AlbumsAdapter(context!!, activity!!)
        albumsRecyclerView.layoutManager = GridLayoutManager(context!!, 3)
        albumsRecyclerView.adapter = albumsAdapter
        albumsAdapter.setData(albumsItems!!)

        // 相册页的引导
        val cameraGuide = GuidePopup(context!!)
        val cameraGuideBed = contentView.findViewById<FrameLayout>(ViewIds.layout_albums)
        // The flag is saved before the popup shows, so the guide appears only while the stored
        // boolean is false, which is also the default when the key is unset.
        if (!Prefs.sharedPreferences.value.getBoolean(cameraGuide.prefKey, false)) {
            Prefs.saveBoolean(cameraGuide.prefKey, true)
            // Slides the popup up from an offset equal to its height down to zero over 500 ms.
            val animator = ObjectAnimator.ofFloat(cameraGuide.popupView, "translationY", cameraGuide.height.toFloat(),
                    0f)
            animator.duration = 500L
            animator.start()
            cameraGuide.showAsDropDown(cameraGuideBed)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_layout_albums, container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        albumsRecyclerView = view.findViewById(R.id.ry_albums)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

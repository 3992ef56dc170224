package app.ui

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.jing_pic.R
import com.example.jing_pic.activity.AlbumsActivity
import com.example.jing_pic.albums.AlbumsCategoryItem
import com.example.jing_pic.fragment.CategoryFragment
import com.example.jing_pic.viewmodel.AlbumsViewModel

/**
 * Shows the folder list in place of the photos. Picking a folder shows that folder's photos under
 * its name, the way the title tap closes the list.
 */
class CategoryFragmentObserver(private val activity: AlbumsActivity, private val titleView: TextView) :
    Observer<ArrayList<AlbumsCategoryItem>> {
    override fun onChanged(value: ArrayList<AlbumsCategoryItem>) {
        val fragment = CategoryFragment()
        fragment.arguments = Bundle().apply { putParcelableArrayList("extra_data", value) }
        fragment.onSelected = { name ->
            val viewModel = ViewModelProvider(activity).get(AlbumsViewModel::class.java)
            activity.tmpData = viewModel.getAlbumItems(name)
            activity.tmpTitle = name
            activity.onSelectAlbumsDirs(titleView)
        }
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.frg_albums, fragment, CategoryFragment::class.java.simpleName)
            .commitAllowingStateLoss()
    }
}

package app.common.core.data

import androidx.lifecycle.MutableLiveData
import com.example.jing_pic.viewmodel.AlbumsViewModel
import com.example.kotlin_photo.albums.AlbumsItem

/**
 * The loader callback: puts the loaded albums, "all" plus one entry per folder, into the view
 * model's live data.
 */
class AlbumsDataUpdater(
    private val liveData: MutableLiveData<HashMap<String, ArrayList<AlbumsItem>>>,
    private val viewModel: AlbumsViewModel
) : (HashMap<String, ArrayList<AlbumsItem>>) -> Unit {
    override fun invoke(albums: HashMap<String, ArrayList<AlbumsItem>>) {
        liveData.value = albums
    }
}

/*
 * Shows the device's photos, first as one list and then, on request, grouped by album. After the
 * storage permissions are granted, loadAlbums starts a loader that fills the view model's album
 * map. The first emission of that map puts the "all" list into an AlbumsFragment. Tapping the
 * title toggles a category list built from the same map, and back collapses that list before
 * leaving. A cropped-image result with request code 102 is passed back to the caller.
 */
package com.example.jing_pic.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.loader.app.LoaderManager
import app.ViewIds
import app.camera.Prefs
import app.common.core.data.AlbumsDataUpdater
import app.albums.loader.AlbumsLoadedCallback
import app.albums.loader.AlbumsLoaderHolder
import app.ui.CategoryFragmentObserver
import com.example.jing_pic.R
import com.example.jing_pic.albums.AlbumsCategoryItem
import com.example.jing_pic.base.BaseActivity
import com.example.jing_pic.fragment.AlbumsFragment
import com.example.jing_pic.viewmodel.AlbumsViewModel
import com.example.kotlin_photo.albums.AlbumsItem
import com.example.kotlin_photo.albums.AlbumsLoader
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks

class AlbumsActivity: BaseActivity(), PermissionCallbacks {

    private lateinit var viewModel: AlbumsViewModel
    /**
     * This is true while the category list, not the photo list, is showing.
     */
    private var expanded: Boolean = false
    /**
     * This makes the photo list fragment appear only on the first emission of the album map.
     */
    private var categoryShown: Boolean = false
    private val showsKey = "IS_SHOWS"
    /**
     * This is the photo list that is shown. It is taken from the map's "all" entry only while it
     * is empty.
     */
    lateinit var tmpData : ArrayList<AlbumsItem>
    lateinit var tmpTitle : String

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_albums)
        viewModel = (ViewModelProvider(this)).get(AlbumsViewModel::class.java)
        tmpData = ArrayList()
        tmpTitle = "全部图片"

        // The preference under showsKey is reset to false on every creation of this activity.
        Prefs.saveBoolean(showsKey,false)
        // Load right away only when every storage permission is already granted
        if(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED })
            loadAlbums()
        else
            EasyPermissions.requestPermissions(this, " ", permissionRequestCode, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
    /**
     * Property initializers run at construction, so this is already 101 when onCreate uses it.
     */
    private val permissionRequestCode = 101
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the result into calls to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        for (i: String in perms) Log.i("AlbumsActivity-->Denied", i)
        // Any denied permission closes the screen.
        finish()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        for (i: String in perms) Log.i("AlbumsActivity->Granted", i)
        loadAlbums()
    }
    /**
     * tmpData can be the view model's own list, which a configuration change keeps for the next
     * screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) tmpData.clear()
    }
    /**
     * Because super is not called, outState never receives the state that the base classes would
     * write.
     */
    override fun onSaveInstanceState(outState: Bundle)= Unit
    /**
     * A new loader and this LoaderManager are published on AlbumsLoaderHolder and the loader is
     * started. Its listener then feeds results into the view model's map through
     * AlbumsDataUpdater.
     */
    private fun loadAlbums(){
        val lm = LoaderManager.getInstance(this)
        val loaderHolder = AlbumsLoaderHolder.INSTANCE
        val mAlbumsLoader = AlbumsLoader(this)
        AlbumsLoaderHolder.albumsLoader = mAlbumsLoader
        AlbumsLoaderHolder.loaderManager = lm
        lm.initLoader(mAlbumsLoader.loaderId,null, mAlbumsLoader)
        viewModel.cache = loaderHolder
        val obser = viewModel.getAlbumsMap()
        AlbumsLoaderHolder.albumsLoader.listener = AlbumsLoadedCallback(AlbumsDataUpdater(obser,viewModel))
        obser.observe(this, Observer {
            it as HashMap<String, ArrayList<AlbumsItem>>
            Log.d("openAlbums", "start")
            // The map must hold an "all" key. A non-empty tmpData, such as one kept across a
            // configuration change, is left as it is.
            if(tmpData.size <= 0)
                tmpData = it["all"]!!
            if(!categoryShown){
                showAlbumsList(tmpData)
                categoryShown = true
                Log.d("openAlbums", "end")
            }
        })
    }
    @SuppressLint("UseCompatLoadingForDrawables", "UseRequireInsteadOfGet")
    fun onSelectAlbumsDirs(view: View) {
        val tvAlbumsDirs = view as TextView
        // Collapsing sets an empty title, but showAlbumsList then overwrites it with tmpTitle.
        if (expanded) {
            val title = ""
            val drawable: Drawable = resources.getDrawable(R.mipmap.icon_unfold, null)
            updateTitle(tvAlbumsDirs, title, drawable, View.VISIBLE)
            showAlbumsList(tmpData)
            expanded = !expanded
        } else {
            expanded = !expanded
            val title = resources.getString(R.string.tv_albums_dirs_select_txt)
            val drawable: Drawable = resources.getDrawable(R.mipmap.icon_fold, null)
            updateTitle(tvAlbumsDirs, title, drawable, View.GONE)

            // Each category uses the first photo's path as its cover and the photo count as its
            // size, so every list in the map must be non-empty. For example, {"all":[a,b,c],
            // "Camera":[a,b]} gives (a.path, allLabel, 3) followed by (a.path, "Camera", 2).
            val list = ArrayList<AlbumsCategoryItem>()
            viewModel.getAlbumsMap().value?.let {
                val albumsList = it["all"]!!
                list.add(
                    AlbumsCategoryItem(
                        albumsList[0].path,
                        viewModel.allLabel,
                        albumsList.size
                    )
                )
            }
            // The other categories follow HashMap iteration order, which is not sorted.
            viewModel.getAlbumsMap().value!!.forEach {
                if(it.key != "all")
                    it.value.run {
                        list.add(AlbumsCategoryItem(this[0].path, it.key,this.size))
                }
            }
            val categories = viewModel.categoriesLazy.value
            categories.value = list
            // Dropping the old observer stops observers from stacking across toggles. The new
            // observer receives the value just set once it is attached.
            categories.removeObservers(this)
            categories.observe(this, CategoryFragmentObserver(this, tvAlbumsDirs))
        }
    }

    fun showAlbumsList(list : ArrayList<AlbumsItem>){
        val tvAlbumsDirs: TextView = findViewById(ViewIds.tv_albums_dirs)
        val title = tmpTitle // "全部图片"
        tvAlbumsDirs.text = title
        val fragment = AlbumsFragment()
        val args = Bundle()
        // The fragment reads the list under "extra_data".
        args.putParcelableArrayList("extra_data",list)
        fragment.arguments = args
        // There is no enter animation, and the outgoing fragment slides out.
        // commitAllowingStateLoss lets the replace go through even after state has been saved.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(0, R.anim.slide_top_out)
            .replace(R.id.frg_albums, fragment, AlbumsFragment::class.java.simpleName)
            .commitAllowingStateLoss()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun updateTitle(tvAlbumsDirs: TextView, title: String, drawable: Drawable, visibility: Int) {
        val ivBack: ImageView = findViewById(ViewIds.btn_back)
        ivBack.setVisibility(visibility)
        tvAlbumsDirs.text = title
        // The fold or unfold icon sits at the text's end.
        tvAlbumsDirs.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    fun onBackActivity(view: View) {
        finish()
    }

    @SuppressLint("UseCompatLoadingForDrawables", "UseRequireInsteadOfGet")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == RESULT_OK) {
            // Only a successful result with request code 102 is handled. Its Uri is returned to
            // the caller and the activity closes.
            if (requestCode == 102) {
                Log.i("裁剪图片保存Uri路径-->", data!!.data.toString())
                val result = Intent(this, SpashActivity::class.java)
                result.data = data.data
                setResult(RESULT_OK,result)
                finish()
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables", "UseRequireInsteadOfGet")
    override fun onBackPressed() {
        // While categories are shown, back returns to the photo list instead of leaving.
        if (expanded) {
            val tvAlbumsDirs: TextView = findViewById(ViewIds.tv_albums_dirs)
            val title = tmpTitle
            val drawable: Drawable = resources.getDrawable(R.mipmap.icon_unfold, null)
            updateTitle(tvAlbumsDirs, title, drawable, View.VISIBLE)
            showAlbumsList(tmpData)
            expanded = !expanded
        } else {
            super.onBackPressed()
        }
    }
}

/*
 * Static holder that shares one LoaderManager and one AlbumsLoader between callers; both stay null
 * until something assigns them.
 */
package app.albums.loader;

import androidx.loader.app.LoaderManager;

import com.example.kotlin_photo.albums.AlbumsLoader;

public final class AlbumsLoaderHolder {
    public static LoaderManager loaderManager;
    public static AlbumsLoader albumsLoader;
    public static final AlbumsLoaderHolder INSTANCE = new AlbumsLoaderHolder();
}

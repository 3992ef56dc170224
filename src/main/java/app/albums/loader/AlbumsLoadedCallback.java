/*
 * Adapts the albums loader's listener interface to a Kotlin function. Each loaded map of string
 * keys to item lists is handed unchanged to the stored callback.
 */
package app.albums.loader;

import com.example.kotlin_photo.albums.AlbumsItem;
import com.example.kotlin_photo.albums.AlbumsLoader;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class AlbumsLoadedCallback implements AlbumsLoader.OnAlbumsLoadedListener {
    public final Function1 callback;

    @Override
    public void onAlbumsLoaded(@NotNull HashMap<String, ArrayList<AlbumsItem>> it) {
        callback.invoke(it);
    }

    public AlbumsLoadedCallback(Function1 callback) {
        this.callback = callback;
    }
}

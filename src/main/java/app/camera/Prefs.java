/*
 * Keeps app-wide preferences lazily: sharedPreferences opens the file through PrefsFactory, and
 * editor takes one editor from it that every saveBoolean call reuses.
 */
package app.camera;

import android.content.SharedPreferences;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class Prefs {
    /**
     * INSTANCE is null; every member here is static.
     */
    public static final Prefs INSTANCE = null;
    @NotNull
    public static final Lazy<SharedPreferences> sharedPreferences = LazyKt.lazy(PrefsFactory.INSTANCE);
    @NotNull
    public static final Lazy<SharedPreferences.Editor> editor = LazyKt.lazy(EditorFactory.INSTANCE);

    public static final void saveBoolean(@Nullable String flag, boolean value) {
        editor.getValue().putBoolean(flag, value);
        // apply writes in the background, so the value is visible at once but stored later.
        editor.getValue().apply();
    }
}

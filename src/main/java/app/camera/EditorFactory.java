/*
 * Opens an editor on the preferences that Prefs holds; Prefs wraps INSTANCE in a lazy value, so
 * the first editor access also forces those preferences to load.
 */
package app.camera;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class EditorFactory extends Lambda<SharedPreferences.Editor> implements Function0<SharedPreferences.Editor> {
    public static final EditorFactory INSTANCE = new EditorFactory();

    @Override
    public SharedPreferences.Editor invoke() {
        return Prefs.sharedPreferences.getValue().edit();
    }

    public EditorFactory() {
        super(0);
    }
}

/*
 * Opens the private preferences file "SP_JING_PIC" through the application object stored in
 * JingPicApplication.mInstance; Prefs calls it once through a lazy value.
 */
package app.camera;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.jing_pic.base.JingPicApplication;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PrefsFactory extends Lambda<SharedPreferences> implements Function0<SharedPreferences> {
    public static final PrefsFactory INSTANCE = new PrefsFactory();

    @Override
    public SharedPreferences invoke() {
        // mInstance must already be set when preferences are first read, or getSharedPreferences
        // throws NullPointerException.
        Context context = JingPicApplication.mInstance;
        return context.getSharedPreferences(
                "SP_JING_PIC",
                Context.MODE_PRIVATE
        );
    }

    public PrefsFactory() {
        super(0);
    }
}

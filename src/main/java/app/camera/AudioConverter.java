/*
 * Copies or transcodes an existing audio file into the app's cache directory through the native
 * Transfer call and reports the outcome to a callback. initBasePath must run first so basePath
 * holds that directory.
 */
package app.camera;

import android.content.Context;

import com.example.myapplication.Transfer;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AudioConverter {
    public static String basePath;
    public static final AudioConverter INSTANCE = new AudioConverter();

    @NotNull
    public final AudioConverter initBasePath(@NotNull Context ctx) {
        File externalCacheDir = ctx.getExternalCacheDir();
        // External cache is preferred, with the internal cache as fallback; the trailing separator
        // lets convert append a bare file name.
        basePath = (externalCacheDir != null ? externalCacheDir.getPath() : ctx.getCacheDir().getPath())
                + File.separator;

        return this;
    }

    public final void convert(@NotNull String input_path, @NotNull String path, int mode,
            @NotNull Function2<? super Integer, ? super String, Unit> listener) {

        if (!(new File(input_path)).exists()) {
            listener.invoke(-1, "文件不存在");
            return;
        }
        // The output is always basePath plus path, so path is relative to the cache directory.
        int result = Transfer.transfer(input_path, basePath + path, mode);
        // Only results -1 and 0 reach the listener; any other result returns without invoking it.
        switch (result) {
            case -1:
                listener.invoke(-1, "音频转化失败");
                break;
            case 0:
                listener.invoke(0, basePath + path);
                break;
        }

    }
}

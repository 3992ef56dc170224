package app.camera;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies one file byte for byte to a new path, creating missing parent directories, then asks the
 * media scanner to index the copy. It returns true only after the whole copy is written and
 * closed. A missing, non-regular or unreadable source returns false with a log line; any
 * exception, including a null path, is printed, the open streams are closed, and false is
 * returned.
 */
public final class FileCopier {
    public static final boolean copyFile(@Nullable String oldPath, @Nullable String newPath, @NotNull Context context)
    {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            // A null oldPath throws NullPointerException here, which the catch turns into false.
            File oldFile = new File(oldPath);

            if (!oldFile.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            }
            if (!oldFile.isFile()) {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            }
            if (!oldFile.canRead()) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }

            // a null newPath throws here and ends in the catch below
            File parentDir = new File(newPath).getParentFile();
            // A newPath with no parent directory gives null here, which throws and returns false.
            if (!parentDir.exists()) {
                // The mkdirs result isn't checked; if the directory still can't be made, the
                // FileOutputStream below throws.
                parentDir.mkdirs();
            }

            input = new FileInputStream(oldPath);
            // An existing file at newPath is truncated and overwritten.
            output = new FileOutputStream(newPath);
            byte[] b = new byte[1024];
            while (true) {
                int length = input.read(b);
                if (-1 == length) {
                    break;
                }

                // Writing only length bytes keeps the last, partly filled chunk from adding stale
                // bytes; read returns -1 only at end of file.
                output.write(b, 0, length);
            }
            input.close();
            output.flush();
            output.close();

            String absolutePath = (new File(newPath)).getAbsolutePath();
            // The scan runs asynchronously with no MIME types and no callback, so true is returned
            // before indexing finishes.
            MediaScannerConnection.scanFile(context, new String[]{absolutePath}, null, null);
            return true;
        } catch (Exception e) {

            e.printStackTrace();
            // These closes cover failures part way through, where the closes above were never
            // reached.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception ignored) {
            }
            return false;
        }

    }

}

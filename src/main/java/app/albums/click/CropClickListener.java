/*
 * Click handler that opens a manual crop of one album image. It wraps the item's file path as the
 * source Uri, has the crop library create a randomly named destination file, and starts the crop
 * screen from the adapter's activity with a blue theme.
 */
package app.albums.click;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.example.jing_pic.R;
import com.example.jing_pic.albums.adapter.AlbumsAdapter;
import com.example.kotlin_photo.albums.AlbumsItem;
import com.elvalia.croppylib.Croppy;
import com.elvalia.croppylib.main.CropRequest;
import com.elvalia.croppylib.main.CroppyTheme;
import com.elvalia.croppylib.util.file.FileCreator;
import com.elvalia.croppylib.util.file.FileOperationRequest;

import java.io.File;
import java.util.Collections;

public final class CropClickListener implements View.OnClickListener {
    public final AlbumsAdapter adapter;
    public final AlbumsItem item;

    @Override
    public final void onClick(View it) {
        // The source is the image on disk, given as a file-scheme Uri built from its path.
        Uri sourceUri = Uri.fromFile(new File(this.item.getPath()));
        FileOperationRequest request = FileOperationRequest.Companion.createRandom();
        Activity activity = this.adapter.getActivity();
        // Uri.parse on a bare file path gives a Uri with no scheme whose path is that file path.
        Uri destinationUri = Uri.parse(FileCreator.INSTANCE.createFile(request, activity.getApplication().getApplicationContext()).getPath());
        // No aspect ratio is excluded: Kotlin's default for that argument, written out because
        // javac cannot call the synthetic default-arguments constructor.
        CropRequest.Manual manual = new CropRequest.Manual(sourceUri, destinationUri, 102, Collections.<Integer>emptyList(), new CroppyTheme(R.color.blue));
        activity = this.adapter.getActivity();
        Croppy.INSTANCE.start(activity, manual);
    }

    public CropClickListener(AlbumsAdapter adapter, AlbumsItem item) {
        this.adapter = adapter;
        this.item = item;
    }
}

/*
 * Click handler for one album category row. On a click it reads the adapter's category callback at
 * that moment and passes it this item's directory name; if no callback is set, the click does
 * nothing.
 */
package app.albums.click;

import android.view.View;

import com.example.jing_pic.albums.AlbumsCategoryItem;
import com.example.jing_pic.albums.adapter.AlbumsCategoryAdapter;

import kotlin.jvm.functions.Function1;

public final class CategoryClickListener implements View.OnClickListener {
    public final AlbumsCategoryAdapter adapter;
    public final AlbumsCategoryItem item;

    @Override
    public final void onClick(View it) {
        Function1 onItemClick = this.adapter.getOnCategoryClick();
        if (onItemClick != null) {
            onItemClick.invoke(this.item.getDirsName());
        }
    }

    public CategoryClickListener(AlbumsCategoryAdapter adapter, AlbumsCategoryItem item) {
        this.adapter = adapter;
        this.item = item;
    }
}

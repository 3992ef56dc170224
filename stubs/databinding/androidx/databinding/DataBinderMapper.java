// Stand-in for the androidx data-binding runtime, which no registry serves.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Maps a layout id to the binding class generated for it. Each module has one mapper, and a
 * module's mapper names the mappers of the modules it depends on.
 */
public abstract class DataBinderMapper {

    /**
     * Returns the binding for a layout with a single root view, or null when the layout is not
     * this mapper's.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /**
     * Returns the binding for a layout whose root is a merge of several views, or null when the
     * layout is not this mapper's.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /**
     * Returns the layout id for a root tag such as "layout/fragment_image_crop_0", or 0.
     */
    public abstract int getLayoutId(String tag);

    /**
     * Returns the name of a BR id, or null when the id is unknown to this mapper.
     */
    public abstract String convertBrIdToString(int id);

    /**
     * Mappers of the modules this one depends on. None by default.
     */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}

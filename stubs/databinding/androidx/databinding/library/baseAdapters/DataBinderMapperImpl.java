// Stand-in for the androidx data-binding runtime, which no registry serves.
package androidx.databinding.library.baseAdapters;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Mapper of the binding adapters library. It has no layouts; it only names the BR id shared by
 * every module.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final SparseArray<String> sBrKeys = new SparseArray<String>(1);

    static {
        sBrKeys.put(0, "_all");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return sBrKeys.get(id);
    }
}

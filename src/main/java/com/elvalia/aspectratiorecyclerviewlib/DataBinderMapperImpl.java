/*
 * Maps the aspect ratio library's one data-binding layout, item_aspect_ratio, to its binding class
 * for the data binding runtime. getDataBinder turns an R.layout id into a local number through
 * INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag and builds ItemAspectRatioBindingImpl.
 * getLayoutId maps a tag back to its layout id, convertBrIdToString names binding variable ids,
 * and collectDependencies adds the base adapters mapper.
 */
package com.elvalia.aspectratiorecyclerviewlib;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvalia.aspectratiorecyclerviewlib.databinding.ItemAspectRatioBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.aspect.ratio.R;

/**
 * Mapper of the aspect ratio library: item_aspect_ratio, whose root carries the tag
 * "layout/item_aspect_ratio_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for an id that was never put, so local numbers start at 1 and 0
   * means the layout is not known here.
   */
  private static final int LAYOUT_ITEMASPECTRATIO = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_aspect_ratio, LAYOUT_ITEMASPECTRATIO);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Any layout other than item_aspect_ratio yields 0, fails the test and reaches the null
    // return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId == LAYOUT_ITEMASPECTRATIO) {
      final Object tag = view.getTag();
      // A missing tag throws RuntimeException, and a tag other than the expected one throws
      // IllegalArgumentException naming what was received.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      if ("layout/item_aspect_ratio_0".equals(tag)) {
        return new ItemAspectRatioBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for item_aspect_ratio is invalid. Received: " + tag);
    }
    return null;
  }

  /**
   * Called for layouts with several roots; null tells the runtime this mapper binds none.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The item layout has a single root, so there is no merge layout to bind.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag gives 0, the same result as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0 and 1.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Ids 0 and 1 name the binding variables _all and viewState.
      sKeys.put(0, "_all");
      sKeys.put(1, "viewState");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      // The reverse of the check in getDataBinder: the root tag leads back to the R.layout id, so
      // both places must use the same tag string.
      sKeys.put("layout/item_aspect_ratio_0", R.layout.item_aspect_ratio);
    }
  }
}

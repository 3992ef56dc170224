/*
 * Maps the crop library's two data-binding layouts, activity_croppy and fragment_image_crop, to
 * their binding classes. getDataBinder finds an R.layout id's local number, requires a tag on the
 * root view, and builds a binding only when the tag matches that layout. getLayoutId maps a tag
 * back to its R.layout id, convertBrIdToString names the ids declared in BR, and
 * collectDependencies adds the base adapters mapper.
 */
package com.elvalia.croppylib;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvalia.croppylib.databinding.ActivityCroppyBindingImpl;
import com.elvalia.croppylib.databinding.FragmentImageCropBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Mapper of the crop library: activity_croppy and fragment_image_crop, whose roots carry the
 * tags "layout/activity_croppy_0" and "layout/fragment_image_crop_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get gives 0 for an id not in the table, and
   * the > 0 test reads 0 as a layout not handled here.
   */
  private static final int LAYOUT_ACTIVITYCROPPY = 1;

  private static final int LAYOUT_FRAGMENTIMAGECROP = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_croppy, LAYOUT_ACTIVITYCROPPY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_image_crop, LAYOUT_FRAGMENTIMAGECROP);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // e.g. R.layout.fragment_image_crop gives 2 and selects the second case, while any other
    // layout gives 0 and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        // Both layouts need a root tag, so a view inflated without one fails here before any case
        // is tried.
        throw new RuntimeException("view must have a tag");
      }
      // The table holds only 1 and 2, so every positive number reaches one of the two cases.
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYCROPPY: {
          // A root whose tag is not this layout's expected string throws IllegalArgumentException
          // with the received tag, rather than binding the wrong class.
          if ("layout/activity_croppy_0".equals(tag)) {
            return new ActivityCroppyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_croppy is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTIMAGECROP: {
          if ("layout/fragment_image_crop_0".equals(tag)) {
            return new FragmentImageCropBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_image_crop is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Neither layout has several roots, so multi-root binding always returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Both layouts have a single root, so there is no merge layout to bind.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A tag not in InnerLayoutIdLookup gives 0, the same as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids other than BR._all and BR.viewState return null from SparseArray.get.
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
      // Keys come from the BR constants, so each name stays attached to its BR value.
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.viewState, "viewState");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      // These tags must equal the ones checked in getDataBinder; adding a layout needs an entry
      // here and a case there.
      sKeys.put("layout/activity_croppy_0", R.layout.activity_croppy);
      sKeys.put("layout/fragment_image_crop_0", R.layout.fragment_image_crop);
    }
  }
}

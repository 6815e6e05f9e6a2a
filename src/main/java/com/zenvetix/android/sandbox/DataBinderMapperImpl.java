/*
 * Tells the data-binding runtime which binding class to build for a layout, and it covers only
 * activity_jt_web_container. A resource layout id is first turned into a small local id through
 * INTERNAL_LAYOUT_ID_LOOKUP; only a known id leads to checking the view's tag and building
 * ActivityJtWebContainerBindingImpl. The two inner lookups turn binding-variable ids into names
 * and layout tag strings into resource ids, and collectDependencies adds the base adapters mapper
 * from the data-binding library.
 */
package com.zenvetix.android.sandbox;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvetix.android.sandbox.databinding.ActivityJtWebContainerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local id must be above 0, because SparseIntArray.get returns 0 for a missing key.
   */
  private static final int LAYOUT_ACTIVITYJTWEBCONTAINER = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_jt_web_container, LAYOUT_ACTIVITYJTWEBCONTAINER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown layouts give 0 here and fall through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYJTWEBCONTAINER: {
          // The tag must name version 0 of the layout; any other tag on a known layout throws
          // instead of returning null.
          if ("layout/activity_jt_web_container_0".equals(tag)) {
            return new ActivityJtWebContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_jt_web_container is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * For a known layout this only checks that the first view has a tag, then returns null just as
   * it does for an unknown layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Example: "layout/activity_jt_web_container_0" gives R.layout.activity_jt_web_container; null
   * or any other string gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns null for any id other than 0 or 1.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  public static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }

    private InnerBrLookup() {
    }
  }

  public static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/activity_jt_web_container_0", R.layout.activity_jt_web_container);
    }

    private InnerLayoutIdLookup() {
    }
  }
}

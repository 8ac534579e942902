/*
 * Data-binding mapper with no layouts of its own. Its tag-check and layout tables are empty, so
 * both getDataBinder overloads return null, getLayoutId returns 0, and only id 0 has a name. It
 * lists the library base-adapters mapper as its only dependency.
 */
package com.fenlanor.core;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, and the table is empty. bindingId therefore
    // stays 0 and the tag check is skipped.
    int bindingId = tagRequiredIds.get(layoutId);
    if(bindingId > 0) {
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before views[0] is touched.
    if(views == null || views.length == 0) {
      return null;
    }
    int bindingId = tagRequiredIds.get(layoutId);
    if(bindingId > 0) {
      Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 at once, without a map lookup.
    if(tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
    // This unboxes only when the tag is found. A missing tag gives 0 instead of a
    // NullPointerException from unboxing null.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Only id 0 is stored, and it maps to "_all". Any other id yields null from SparseArray.get.
    return BrIdNames.brNames.get(id);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 fits the single dependency added next.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
  private static class LayoutIdMap {
    static final HashMap<String, Integer> layoutIds;
    static {
      HashMap<String, Integer> tmpVal = new HashMap<String, Integer>(0);
      layoutIds = tmpVal;
    }
  }

  private static class BrIdNames {
    static final SparseArray<String> brNames;
    static {
      SparseArray<String> tmpVal = new SparseArray<String>(2);
      tmpVal.put(0, "_all");
      brNames = tmpVal;
    }
  }
}

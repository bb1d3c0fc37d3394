/*
 * Data-binding mapper for the elements module, which handles one layout, drawing_floating_menu, in
 * a portrait and a landscape variant. getDataBinder maps the resource id to a local constant, then
 * reads the root view's tag to choose between DrawingFloatingMenuBindingImpl and
 * DrawingFloatingMenuBindingLandImpl. getLayoutId goes the other way, from tag to resource id.
 */
package com.evnevia.iform.apps.elements;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evnevia.iform.apps.elements.databinding.DrawingFloatingMenuBindingImpl;
import com.evnevia.iform.apps.elements.databinding.DrawingFloatingMenuBindingLandImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for absent keys, so 0 means the
   * layout is not handled here.
   */
  private static final int LAYOUT_DRAWINGFLOATINGMENU = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    // Both orientations share this one resource id; the tag, not the id, tells them apart.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.evnevia.iform.apps.elements.R.layout.drawing_floating_menu, LAYOUT_DRAWINGFLOATINGMENU);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Layout ids not in the table skip this block and return null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DRAWINGFLOATINGMENU: {
          // E.g. tag "layout-land/drawing_floating_menu_0" misses this test and matches the next
          // one, giving the landscape binding; any other tag throws IllegalArgumentException.
          if ("layout/drawing_floating_menu_0".equals(tag)) {
            // The single view is wrapped in an array because the binding constructors take View[].
            return new DrawingFloatingMenuBindingImpl(bindingComponent, new View[]{view});
          }
          if ("layout-land/drawing_floating_menu_0".equals(tag)) {
            return new DrawingFloatingMenuBindingLandImpl(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for drawing_floating_menu is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, but the whole array is passed to the binding.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DRAWINGFLOATINGMENU: {
          if ("layout/drawing_floating_menu_0".equals(tag)) {
            return new DrawingFloatingMenuBindingImpl(bindingComponent, views);
          }
          if ("layout-land/drawing_floating_menu_0".equals(tag)) {
            return new DrawingFloatingMenuBindingLandImpl(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for drawing_floating_menu is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than 0 and 1.
    String localizedId = InnerBrLookup.sKeys.get(localId);
    return localizedId;
  }

  public abstract static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "drawingViewModel");
    }
  }

  public abstract static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      // Both tags map to the same resource id, so getLayoutId returns
      // R.layout.drawing_floating_menu for either; any other tag, or null, gives 0.
      sKeys.put("layout/drawing_floating_menu_0", com.evnevia.iform.apps.elements.R.layout.drawing_floating_menu);
      sKeys.put("layout-land/drawing_floating_menu_0", com.evnevia.iform.apps.elements.R.layout.drawing_floating_menu);
    }
  }
}

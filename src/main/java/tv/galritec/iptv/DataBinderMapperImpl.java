/*
 * Maps inflated layouts to their generated binding classes for Android data binding.
 * INTERNAL_LAYOUT_ID_LOOKUP first turns layout resource ids into small local numbers.
 * getDataBinder then reads the root view's tag to pick the binding class, with separate classes
 * for the large-screen variants of two layouts. getLayoutId goes the other way, from tag to layout
 * id, and convertBrIdToString turns BR ids back into names. collectDependencies adds the data
 * binding library's own base adapter mapper.
 */
package tv.galritec.iptv;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.galritec.iptv.databinding.ActivityCastExternalBindingImpl;
import tv.galritec.iptv.databinding.BottomSheetDialogSeriesDetailsBindingImpl;
import tv.galritec.iptv.databinding.BottomSheetDialogTrailerDetailsBindingImpl;
import tv.galritec.iptv.databinding.RowSeasonViewItemBindingImpl;
import tv.galritec.iptv.databinding.RowSeriesGridItemBindingImpl;
import tv.galritec.iptv.databinding.RowSeriesGridItemBindingLargeImpl;
import tv.galritec.iptv.databinding.RowSeriesListItemBindingImpl;
import tv.galritec.iptv.databinding.RowSimpleChannelGridItemBindingImpl;
import tv.galritec.iptv.databinding.RowSimpleChannelGridItemBindingLargeImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local number 0 is never used, because SparseIntArray.get returns 0 for an unknown key;
   * getDataBinder relies on that zero to spot an unmapped layout.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_cast_external, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_dialog_series_details, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_sheet_dialog_trailer_details, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_season_view_item, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_series_grid_item, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_series_list_item, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_simple_channel_grid_item, 7);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unmapped layout id gives 0 and falls through to return null without reading the view.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag names the layout folder and file, such as
      // layout-large/row_series_grid_item_0; a view without it cannot be matched, so this throws
      // at once.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if("layout/activity_cast_external_0".equals(tag)) {
            return new ActivityCastExternalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_cast_external is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/bottom_sheet_dialog_series_details_0".equals(tag)) {
            return new BottomSheetDialogSeriesDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_dialog_series_details is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/bottom_sheet_dialog_trailer_details_0".equals(tag)) {
            return new BottomSheetDialogTrailerDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_dialog_trailer_details is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/row_season_view_item_0".equals(tag)) {
            return new RowSeasonViewItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_season_view_item is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/row_series_grid_item_0".equals(tag)) {
            return new RowSeriesGridItemBindingImpl(component, view);
          }
          // Two folders share local number 5, so only the tag decides between the default and the
          // large binding class; an unknown tag throws instead of falling back.
          if("layout-large/row_series_grid_item_0".equals(tag)) {
            return new RowSeriesGridItemBindingLargeImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_series_grid_item is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/row_series_list_item_0".equals(tag)) {
            return new RowSeriesListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_series_list_item is invalid. Received: " + tag);
        }
        case  7: {
          if("layout-large/row_simple_channel_grid_item_0".equals(tag)) {
            return new RowSimpleChannelGridItemBindingLargeImpl(component, view);
          }
          if("layout/row_simple_channel_grid_item_0".equals(tag)) {
            return new RowSimpleChannelGridItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_simple_channel_grid_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * For several root views, a null or empty array gives null and a mapped layout whose first view
   * lacks a tag throws. Every other path also returns null, creating no binding.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Both the default and the large tag of a layout map to the same layout id; a null or unknown
   * tag gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids missing from InnerBrLookup yield null, since SparseArray.get returns null for keys it
    // does not hold.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A new one-element list holding the library's base adapter mapper, so its bindings are
    // resolved alongside these.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Must list the same numbers as BR, 0 through 13; a BR id added without an entry here converts
   * to null.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(15);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "onFavClick");
      sKeys.put(2, "item");
      sKeys.put(3, "onExpand");
      sKeys.put(4, "showProgress");
      sKeys.put(5, "onParentalClick");
      sKeys.put(6, "onItemClick");
      sKeys.put(7, "zPARENTALCONTROL");
      sKeys.put(8, "zFAVOURITE");
      sKeys.put(9, "imdb");
      sKeys.put(10, "series");
      sKeys.put(11, "playedProgress");
      sKeys.put(12, "titleVisibility");
      sKeys.put(13, "itemImdb");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Nine tag strings for seven layouts, because two layouts also have layout-large variants.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/activity_cast_external_0", R.layout.activity_cast_external);
      sKeys.put("layout/bottom_sheet_dialog_series_details_0", R.layout.bottom_sheet_dialog_series_details);
      sKeys.put("layout/bottom_sheet_dialog_trailer_details_0", R.layout.bottom_sheet_dialog_trailer_details);
      sKeys.put("layout/row_season_view_item_0", R.layout.row_season_view_item);
      sKeys.put("layout/row_series_grid_item_0", R.layout.row_series_grid_item);
      sKeys.put("layout-large/row_series_grid_item_0", R.layout.row_series_grid_item);
      sKeys.put("layout/row_series_list_item_0", R.layout.row_series_list_item);
      sKeys.put("layout-large/row_simple_channel_grid_item_0", R.layout.row_simple_channel_grid_item);
      sKeys.put("layout/row_simple_channel_grid_item_0", R.layout.row_simple_channel_grid_item);
    }
  }
}

/*
 * Declares the views and bindable variables of the series grid row layout, and leaves the setters
 * to subclasses that record what changed and schedule a rebind. The static inflate and bind
 * factories create a binding in one of two ways: by inflating row_series_grid_item, or by
 * attaching to a view already inflated from it. The forms without a component argument pass in the
 * default binding component. Callers set a ZSeries and three click listeners, and the subclass
 * copies them into the views on its next binding pass.
 */
package tv.galritec.iptv.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import tv.galritec.iptv.R;
import tv.galritec.iptv.model.ZSeries;

public abstract class RowSeriesGridItemBinding extends ViewDataBinding {
  /**
   * These views are final and assigned once in the constructor, so a caller can keep references to
   * them for as long as the binding lives.
   */
  @NonNull
  public final RoundedImageView ivBanner;

  @NonNull
  public final RoundedImageView ivFav;

  @NonNull
  public final RoundedImageView ivParental;

  @NonNull
  public final RoundedImageView ivParentalMask;

  @NonNull
  public final View mDivider1;

  @NonNull
  public final View mDivider2;

  @NonNull
  public final TextView tvNoSeason;

  /**
   * The four bindable variables change only through the abstract setters. Each getter returns the
   * last value set, which can be null.
   */
  @Bindable
  protected View.OnClickListener mOnItemClick;

  @Bindable
  protected View.OnClickListener mOnFavClick;

  @Bindable
  protected View.OnClickListener mOnParentalClick;

  @Bindable
  protected ZSeries mItem;

  /**
   * _localFieldCount is the number of observed objects the subclass tracks. Both grid row
   * subclasses pass 1, for the series' channel.
   */
  protected RowSeriesGridItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RoundedImageView ivBanner, RoundedImageView ivFav, RoundedImageView ivParental,
      RoundedImageView ivParentalMask, View mDivider1, View mDivider2, TextView tvNoSeason) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBanner = ivBanner;
    this.ivFav = ivFav;
    this.ivParental = ivParental;
    this.ivParentalMask = ivParentalMask;
    this.mDivider1 = mDivider1;
    this.mDivider2 = mDivider2;
    this.tvNoSeason = tvNoSeason;
  }

  public abstract void setOnItemClick(@Nullable View.OnClickListener onItemClick);

  @Nullable
  public View.OnClickListener getOnItemClick() {
    return mOnItemClick;
  }

  public abstract void setOnFavClick(@Nullable View.OnClickListener onFavClick);

  @Nullable
  public View.OnClickListener getOnFavClick() {
    return mOnFavClick;
  }

  public abstract void setOnParentalClick(@Nullable View.OnClickListener onParentalClick);

  @Nullable
  public View.OnClickListener getOnParentalClick() {
    return mOnParentalClick;
  }

  public abstract void setItem(@Nullable ZSeries item);

  @Nullable
  public ZSeries getItem() {
    return mItem;
  }

  /**
   * Uses the default binding component. When attachToRoot is false, root only supplies layout
   * parameters and the caller still adds the view.
   */
  @NonNull
  public static RowSeriesGridItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowSeriesGridItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object bindingComponent) {
    return (RowSeriesGridItemBinding)inflateInternal(inflater, R.layout.row_series_grid_item, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must place the returned root view
   * in a container.
   */
  @NonNull
  public static RowSeriesGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowSeriesGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (RowSeriesGridItemBinding)inflateInternal(inflater, R.layout.row_series_grid_item, null, false, bindingComponent);
  }

  /**
   * The view must come from row_series_grid_item, because the lookup uses that layout id.
   */
  @NonNull
  public static RowSeriesGridItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowSeriesGridItemBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (RowSeriesGridItemBinding)bind(bindingComponent, view, R.layout.row_series_grid_item);
  }
}

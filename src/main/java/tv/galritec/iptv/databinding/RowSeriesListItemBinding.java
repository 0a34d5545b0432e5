/*
 * Declares the views of the series list row layout and its single bindable ZChannel. Setting the
 * channel is left to a subclass, which updates the views on its next binding pass. The static
 * factories either inflate row_series_list_item or attach to a view already inflated from it. The
 * forms without a component argument use the default binding component.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.galritec.iptv.R;
import tv.galritec.iptv.model.ZChannel;

public abstract class RowSeriesListItemBinding extends ViewDataBinding {
  /**
   * All five views are assigned once in the constructor and stay fixed for the binding's life.
   */
  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  /**
   * Changed only through setItem. getItem returns the last value set, which may be null.
   */
  @Bindable
  protected ZChannel mItem;

  /**
   * _localFieldCount tells the base class how many observed objects the subclass will track.
   */
  protected RowSeriesListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBanner, ImageView ivPlay, ProgressBar progress, TextView tvDescription,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBanner = ivBanner;
    this.ivPlay = ivPlay;
    this.progress = progress;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  public abstract void setItem(@Nullable ZChannel item);

  @Nullable
  public ZChannel getItem() {
    return mItem;
  }

  /**
   * root provides layout parameters even when attachToRoot is false, in which case the caller adds
   * the view itself.
   */
  @NonNull
  public static RowSeriesListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowSeriesListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object bindingComponent) {
    return (RowSeriesListItemBinding)inflateInternal(inflater, R.layout.row_series_list_item, root, attachToRoot, bindingComponent);
  }

  /**
   * With no parent, container layout parameters are not applied and the caller must attach the
   * root view.
   */
  @NonNull
  public static RowSeriesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowSeriesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (RowSeriesListItemBinding)inflateInternal(inflater, R.layout.row_series_list_item, null, false, bindingComponent);
  }

  /**
   * The view must come from row_series_list_item, because the lookup uses that layout id.
   */
  @NonNull
  public static RowSeriesListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowSeriesListItemBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (RowSeriesListItemBinding)bind(bindingComponent, view, R.layout.row_series_list_item);
  }
}

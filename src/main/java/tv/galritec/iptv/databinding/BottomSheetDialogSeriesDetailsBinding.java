/*
 * Declares the typed binding for the series details bottom sheet layout. It exposes the layout's
 * progress bars, images, list, divider and text views as final fields, and holds four bindable
 * inputs: a channel item, a ZImdb record, a series and a progress flag. The setters are abstract;
 * the generated subclass implements each one to store the value and schedule a rebind, while the
 * getters here read back the stored fields. Static factories inflate the layout or bind an
 * existing view, with the component-less overloads forwarding to their deprecated counterparts
 * using the default data-binding component.
 */
package tv.galritec.iptv.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import tv.galritec.iptv.R;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZImdb;
import tv.galritec.iptv.model.ZSeries;

public abstract class BottomSheetDialogSeriesDetailsBinding extends ViewDataBinding {
    public final ProgressBar circularProgressbar;
    public final RoundedImageView ivBanner;
    public final ImageView ivClose;
    public final ImageView ivFav;
    public final RoundedImageView ivLogo;
    public final ImageView ivParental;
    public final View mDivider1;
    public final ProgressBar mProgress;
    public final RecyclerView rvSeries;
    public final TextView tvDate;
    public final TextView tvDescription;
    public final TextView tvTitle;
    public final TextView tvType;
    /**
     * Bindable inputs read by the subclass's executeBindings; they stay null, or false for the
     * flag, until their setters are called.
     */
    @Bindable
    protected ZChannel mItem;
    @Bindable
    protected ZImdb mItemImdb;
    @Bindable
    protected ZSeries mSeries;
    @Bindable
    protected boolean mShowProgress;

    /**
     * Each setter is implemented by the concrete subclass, which marks its own dirty bit and
     * requests a rebind rather than updating views directly.
     */
    public abstract void setItem(ZChannel zChannel);

    public abstract void setItemImdb(ZImdb zImdb);

    public abstract void setSeries(ZSeries zSeries);

    public abstract void setShowProgress(boolean showProgress);

    /**
     * Stores the views located by the subclass; localFieldCount tells the base class how many
     * observable fields it may register.
     */
    protected BottomSheetDialogSeriesDetailsBinding(Object dataBindingComponent, View view, int localFieldCount, ProgressBar circularProgressbar, RoundedImageView ivBanner, ImageView ivClose, ImageView ivFav, RoundedImageView ivLogo, ImageView ivParental, View mDivider1, ProgressBar mProgress, RecyclerView rvSeries, TextView tvDate, TextView tvDescription, TextView tvTitle, TextView tvType) {
        super(dataBindingComponent, view, localFieldCount);
        this.circularProgressbar = circularProgressbar;
        this.ivBanner = ivBanner;
        this.ivClose = ivClose;
        this.ivFav = ivFav;
        this.ivLogo = ivLogo;
        this.ivParental = ivParental;
        this.mDivider1 = mDivider1;
        this.mProgress = mProgress;
        this.rvSeries = rvSeries;
        this.tvDate = tvDate;
        this.tvDescription = tvDescription;
        this.tvTitle = tvTitle;
        this.tvType = tvType;
    }

    /**
     * Returns the last value given to setShowProgress, false by default.
     */
    public boolean getShowProgress() {
        return this.mShowProgress;
    }

    public ZSeries getSeries() {
        return this.mSeries;
    }

    public ZChannel getItem() {
        return this.mItem;
    }

    public ZImdb getItemImdb() {
        return this.mItemImdb;
    }

    /**
     * When attachToRoot is true, the inflated root is attached to viewGroup.
     */
    public static BottomSheetDialogSeriesDetailsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        return inflate(layoutInflater, viewGroup, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BottomSheetDialogSeriesDetailsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot, Object dataBindingComponent) {
        return (BottomSheetDialogSeriesDetailsBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.bottom_sheet_dialog_series_details, viewGroup, attachToRoot, dataBindingComponent);
    }

    public static BottomSheetDialogSeriesDetailsBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BottomSheetDialogSeriesDetailsBinding inflate(LayoutInflater layoutInflater, Object dataBindingComponent) {
        // Inflates without a parent or attachment, so the caller adds the returned root to a
        // hierarchy.
        return (BottomSheetDialogSeriesDetailsBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.bottom_sheet_dialog_series_details, null, false, dataBindingComponent);
    }

    public static BottomSheetDialogSeriesDetailsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BottomSheetDialogSeriesDetailsBinding bind(View view, Object dataBindingComponent) {
        // Casts to this type, so the view must be the root of this same layout.
        return (BottomSheetDialogSeriesDetailsBinding) bind(dataBindingComponent, view, R.layout.bottom_sheet_dialog_series_details);
    }
}

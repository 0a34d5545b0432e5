/*
 * Declares the binding contract for the trailer details bottom sheet layout. Each view the layout
 * binds is exposed as a public final field, set once by the constructor. Three bindable variables
 * hold the data the layout reads: a ZChannel, a ZImdb record and a showProgress flag. Their
 * setters are abstract, so a concrete subclass decides how a new value marks the views for
 * rebinding. The static inflate and bind helpers resolve the layout resource through
 * ViewDataBinding and cast the result to this type.
 */
package tv.galritec.iptv.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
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

public abstract class BottomSheetDialogTrailerDetailsBinding extends ViewDataBinding {

    public final ProgressBar circularProgressbar;
    public final RoundedImageView ivBanner;
    public final ImageView ivClose;
    public final ImageView ivFav;
    public final RoundedImageView ivLogo;
    public final ImageView ivParental;
    public final ImageView ivPlay;
    public final View mDivider;
    public final View mDivider1;
    public final ProgressBar mProgress;
    public final ProgressBar progress;
    public final TextView tvDescription;
    public final TextView tvTitle;
    /**
     * These are the backing fields for the three layout variables. The getters read them directly
     * and only the subclass setters write them, so a value read here may not show in the views
     * until the next binding pass.
     */
    @Bindable
    protected ZChannel mItem;
    @Bindable
    protected ZImdb mItemImdb;
    @Bindable
    protected boolean mShowProgress;

    /**
     * _localFieldCount tells ViewDataBinding how many observable variables the subclass will
     * register. The view arguments arrive already located in the inflated hierarchy.
     */
    protected BottomSheetDialogTrailerDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                                     ProgressBar circularProgressbar, RoundedImageView ivBanner, ImageView ivClose, ImageView ivFav, RoundedImageView ivLogo, ImageView ivParental, ImageView ivPlay, View mDivider, View mDivider1, ProgressBar mProgress, ProgressBar progress, TextView tvDescription, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.circularProgressbar = circularProgressbar;
        this.ivBanner = ivBanner;
        this.ivClose = ivClose;
        this.ivFav = ivFav;
        this.ivLogo = ivLogo;
        this.ivParental = ivParental;
        this.ivPlay = ivPlay;
        this.mDivider = mDivider;
        this.mDivider1 = mDivider1;
        this.mProgress = mProgress;
        this.progress = progress;
        this.tvDescription = tvDescription;
        this.tvTitle = tvTitle;
    }

    public ZChannel getItem() {
        return mItem;
    }

    /**
     * Supply item in the declarative layout
     */
    public abstract void setItem(ZChannel item);

    public boolean getShowProgress() {
        return mShowProgress;
    }

    /**
     * Supply showProgress in the declarative layout
     */
    public abstract void setShowProgress(boolean showProgress);

    /**
     * Supply itemImdb in the declarative layout
     */
    public abstract void setItemImdb(ZImdb itemImdb);

    public ZImdb getItemImdb() {
        return mItemImdb;
    }

    /**
     * Inflates with the default binding component from DataBindingUtil. attachToRoot follows
     * LayoutInflater rules, so with true the new hierarchy is added to root.
     */
    public static BottomSheetDialogTrailerDetailsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BottomSheetDialogTrailerDetailsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (BottomSheetDialogTrailerDetailsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.bottom_sheet_dialog_trailer_details, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and without attaching, so the caller must add the returned root view
     * to a container itself.
     */
    public static BottomSheetDialogTrailerDetailsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BottomSheetDialogTrailerDetailsBinding inflate(LayoutInflater inflater, Object component) {
        return (BottomSheetDialogTrailerDetailsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.bottom_sheet_dialog_trailer_details, null, false, component);
    }

    /**
     * Wraps a view that was already inflated from bottom_sheet_dialog_trailer_details instead of
     * inflating a new one.
     */
    public static BottomSheetDialogTrailerDetailsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BottomSheetDialogTrailerDetailsBinding bind(View view, Object component) {
        return (BottomSheetDialogTrailerDetailsBinding) bind(component, view, R.layout.bottom_sheet_dialog_trailer_details);
    }
}

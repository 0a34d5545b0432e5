/*
 * Holds the views and bindable variables of a simple channel grid row, which shows a ZSeries item
 * with item, favourite and parental click listeners. The constructor only stores the view
 * references that the subclass extracts. The setters are abstract so the implementing subclass can
 * mark dirty state and request a rebind, while the getters return the protected fields directly.
 * Every static inflate and bind overload resolves to the row_simple_channel_grid_item layout; the
 * shorter ones supply DataBindingUtil's default component.
 */
package tv.galritec.iptv.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class RowSimpleChannelGridItemBinding extends ViewDataBinding {
    @NonNull
    public final android.support.constraint.ConstraintLayout clMain;
    @NonNull
    public final com.makeramen.roundedimageview.RoundedImageView ivBanner;
    @NonNull
    public final com.makeramen.roundedimageview.RoundedImageView ivFav;
    @NonNull
    public final com.makeramen.roundedimageview.RoundedImageView ivParental;
    @NonNull
    public final com.makeramen.roundedimageview.RoundedImageView ivParentalMask;
    @NonNull
    public final android.widget.ProgressBar progress;
    // variables
    @Bindable
    protected tv.galritec.iptv.model.ZSeries mItem;
    /**
     * The listener fields change only through the subclass setters and may be null, in which case
     * the matching view gets no click listener.
     */
    @Bindable
    protected android.view.View.OnClickListener mOnFavClick;
    @Bindable
    protected android.view.View.OnClickListener mOnItemClick;
    @Bindable
    protected android.view.View.OnClickListener mOnParentalClick;

    /**
     * localFieldCount is the number of observable slots the subclass reserves. The views arrive
     * already cast to their layout types and are stored as given.
     */
    protected RowSimpleChannelGridItemBinding(java.lang.Object bindingComponent, View root, int localFieldCount
        , android.support.constraint.ConstraintLayout clMain
        , com.makeramen.roundedimageview.RoundedImageView ivBanner
        , com.makeramen.roundedimageview.RoundedImageView ivFav
        , com.makeramen.roundedimageview.RoundedImageView ivParental
        , com.makeramen.roundedimageview.RoundedImageView ivParentalMask
        , android.widget.ProgressBar progress
        ) {
        super(bindingComponent, root, localFieldCount);
        this.clMain = clMain;
        this.ivBanner = ivBanner;
        this.ivFav = ivFav;
        this.ivParental = ivParental;
        this.ivParentalMask = ivParentalMask;
        this.progress = progress;
    }
    /**
     * The implementation stores the value, marks it dirty and schedules a rebind. getItem
     * therefore returns the new value at once, before the views catch up.
     */
    public abstract void setItem(@Nullable tv.galritec.iptv.model.ZSeries Item);
    @Nullable
    public tv.galritec.iptv.model.ZSeries getItem() {
        return mItem;
    }
    public abstract void setOnFavClick(@Nullable android.view.View.OnClickListener OnFavClick);
    @Nullable
    public android.view.View.OnClickListener getOnFavClick() {
        return mOnFavClick;
    }
    public abstract void setOnItemClick(@Nullable android.view.View.OnClickListener OnItemClick);
    @Nullable
    public android.view.View.OnClickListener getOnItemClick() {
        return mOnItemClick;
    }
    public abstract void setOnParentalClick(@Nullable android.view.View.OnClickListener OnParentalClick);
    @Nullable
    public android.view.View.OnClickListener getOnParentalClick() {
        return mOnParentalClick;
    }

    @NonNull
    public static RowSimpleChannelGridItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // root supplies layout params; with attachToRoot true the row is also added to it.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RowSimpleChannelGridItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable java.lang.Object bindingComponent) {
        // The result is cast to this class, so the layout id passed here must be the one this
        // binding belongs to.
        return (RowSimpleChannelGridItemBinding)ViewDataBinding.inflateInternal(inflater, tv.galritec.iptv.R.layout.row_simple_channel_grid_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RowSimpleChannelGridItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RowSimpleChannelGridItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable java.lang.Object bindingComponent) {
        // With a null root and false, the view has no parent layout params until the caller
        // attaches it.
        return (RowSimpleChannelGridItemBinding)ViewDataBinding.inflateInternal(inflater, tv.galritec.iptv.R.layout.row_simple_channel_grid_item, null, false, bindingComponent);
    }
    @NonNull
    public static RowSimpleChannelGridItemBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RowSimpleChannelGridItemBinding bind(@NonNull android.view.View view, @Nullable java.lang.Object bindingComponent) {
        // The view must come from row_simple_channel_grid_item for the cast to this binding to
        // hold.
        return (RowSimpleChannelGridItemBinding)bind(bindingComponent, view, tv.galritec.iptv.R.layout.row_simple_channel_grid_item);
    }
}

/*
 * Binds one grid cell to a ZSeries through its zChannel: banner, channel name, title visibility,
 * favourite and parental icons, a parental mask and played progress, plus three click listeners.
 * Each variable setter sets one dirty bit. The zChannel is registered as observable slot 0 inside
 * executeBindings, so its property changes come back through onFieldChange as finer bits.
 * executeBindings snapshots and clears mDirtyFlags, recomputes only the values whose mask meets
 * the snapshot, then pushes them to the views. invalidateAll sets 0x200, which every mask
 * includes, to force a full refresh.
 */
package tv.galritec.iptv.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import tv.galritec.iptv.BR;
import tv.galritec.iptv.R;

public class RowSimpleChannelGridItemBindingImpl extends RowSimpleChannelGridItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No view needs a lookup by id; all 8 views, indexes 0 to 7, are taken from the layout's
        // binding tags.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.TextView mboundView5;
    /**
     * View 5 carries the channel name and title visibility; view 7 mirrors played progress next to
     * the ProgressBar.
     */
    @NonNull
    private final android.widget.TextView mboundView7;

    public RowSimpleChannelGridItemBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private RowSimpleChannelGridItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The index order differs from the field order: ivParentalMask is index 2, ivFav 3,
        // ivParental 4 and progress 6.
        super(bindingComponent, root, 1
            , (android.support.constraint.ConstraintLayout) bindings[0]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[1]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[3]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[4]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[2]
            , (android.widget.ProgressBar) bindings[6]
            );
        this.clMain.setTag(null);
        this.ivBanner.setTag(null);
        this.ivFav.setTag(null);
        this.ivParental.setTag(null);
        this.ivParentalMask.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.progress.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the all bit 0x200 is left set; every mask in executeBindings includes it,
                // so the next pass touches every view.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Four ids are accepted; an unknown id returns false, and a value of the wrong type fails
        // at its cast.
        boolean variableSet = true;
        // 2: item, 5: onParentalClick, 6: onItemClick, 1: onFavClick
        if (BR.item == variableId) {
            setItem((tv.galritec.iptv.model.ZSeries) variable);
        }
        else if (BR.onParentalClick == variableId) {
            setOnParentalClick((android.view.View.OnClickListener) variable);
        }
        else if (BR.onItemClick == variableId) {
            setOnItemClick((android.view.View.OnClickListener) variable);
        }
        else if (BR.onFavClick == variableId) {
            setOnFavClick((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable tv.galritec.iptv.model.ZSeries Item) {
        // Only the ZSeries reference is stored here; the observer is attached to its zChannel
        // later, during executeBindings.
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x2 is in 0x3e3 and every sub-mask derived from it, so replacing the item
            // recomputes all channel-driven values.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Override
    public void setOnParentalClick(@Nullable android.view.View.OnClickListener OnParentalClick) {
        this.mOnParentalClick = OnParentalClick;
        synchronized(this) {
            // Each listener setter marks its own bit (0x4, 0x8 or 0x10). Only the matching
            // setOnClickListener block tests that bit, so changing a listener reads nothing from
            // the item.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.onParentalClick);
        super.requestRebind();
    }
    @Override
    public void setOnItemClick(@Nullable android.view.View.OnClickListener OnItemClick) {
        this.mOnItemClick = OnItemClick;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.onItemClick);
        super.requestRebind();
    }
    @Override
    public void setOnFavClick(@Nullable android.view.View.OnClickListener OnFavClick) {
        this.mOnFavClick = OnFavClick;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.onFavClick);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the item's zChannel, registered in executeBindings; any other slot returns
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeItemZChannel((tv.galritec.iptv.model.ZChannel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemZChannel(tv.galritec.iptv.model.ZChannel Item, int fieldId) {
        // Each ZChannel property maps to the bit of the views it feeds: parental control 0x20,
        // favourite 0x40, title visibility 0x80, played progress 0x100. _all reuses 0x1, which
        // every item mask contains.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.zPARENTALCONTROL) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.zFAVOURITE) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.titleVisibility) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.playedProgress) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset under one lock, so bits set by changes arriving during this pass
        // survive for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        tv.galritec.iptv.model.ZSeries item = mItem;
        android.view.View.OnClickListener onParentalClick = mOnParentalClick;
        android.view.View.OnClickListener onItemClick = mOnItemClick;
        android.view.View.OnClickListener onFavClick = mOnFavClick;
        tv.galritec.iptv.model.ZChannel itemZChannel = null;
        java.lang.Integer itemZChannelZPARENTALCONTROL = null;
        java.lang.Integer itemZChannelZFAVOURITE = null;
        int itemZChannelPlayedProgress = 0;
        boolean progressPositive = false;
        boolean flagOn = false;
        int parentalMaskVisibility = 0;
        int progressVis = 0;
        java.lang.String channelName = null;
        int titleVis = 0;
        android.graphics.drawable.Drawable ivFavDrawable = null;
        android.graphics.drawable.Drawable ivParentalDrawable = null;

        // 0x3e3 joins every item-related bit. When only listener bits are dirty, this block is
        // skipped and the item values keep their defaults; that does no harm, because the view
        // blocks below that use them test item masks too.
        if ((dirtyFlags & 0x3e3L) != 0) {



                if (item != null) {
                    // read item.zChannel
                    itemZChannel = item.getZChannel();
                }
            // Runs whenever any item bit is dirty, even with a null zChannel. This moves the
            // slot-0 observer to the current zChannel, or drops it when there is none.
            updateRegistration(0, itemZChannel);

            // 0x303 is zChannel, item, playedProgress or all. Example: progress 0 or a null
            // zChannel hides view 7 with GONE; progress 40 makes it VISIBLE.
            if ((dirtyFlags & 0x303L) != 0) {

                if (itemZChannel != null) {
                    // read item.zChannel.playedProgress
                    itemZChannelPlayedProgress = itemZChannel.getPlayedProgress();
                }
                // read item.zChannel.playedProgress > 0
                progressPositive = itemZChannelPlayedProgress > 0;
                if((dirtyFlags & 0x303L) != 0) {
                    if(progressPositive) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                progressVis = ((progressPositive) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x223 adds the parental bit. ZPARENTALCONTROL 1 selects the on drawable; null, 0 or
            // any other value selects off and hides the mask.
            if ((dirtyFlags & 0x223L) != 0) {

                if (itemZChannel != null) {
                    // read item.zChannel.ZPARENTALCONTROL
                    itemZChannelZPARENTALCONTROL = itemZChannel.getZPARENTALCONTROL();
                }
                // read item.zChannel.ZPARENTALCONTROL == 1
                flagOn = (android.databinding.ViewDataBinding.safeUnbox(itemZChannelZPARENTALCONTROL) == (1));
                if((dirtyFlags & 0x223L) != 0) {
                    if(flagOn) {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x4000L;
                    }
                }
                // the mask is shown while parental control is on
                parentalMaskVisibility = ((flagOn) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                ivParentalDrawable = ((flagOn)
                        ? (getDrawableFromResource(this.ivParental, R.drawable.moviedetail_info_parentalcontrol_on))
                        : (getDrawableFromResource(this.ivParental, R.drawable.moviedetail_info_parentalcontrol_off)));
            }
            // No ZChannel property bit covers ZNAME, so the name is re-read only when the item or
            // zChannel is replaced, or on a full refresh.
            if ((dirtyFlags & 0x203L) != 0) {
                if (itemZChannel != null) {
                    // read item.zChannel.ZNAME
                    channelName = itemZChannel.getZNAME();
                }
            }
            // titleVisibility is applied directly as a View visibility. A null zChannel leaves 0,
            // which equals View.VISIBLE.
            if ((dirtyFlags & 0x283L) != 0) {
                if (itemZChannel != null) {
                    // read item.zChannel.titleVisibility
                    titleVis = itemZChannel.getTitleVisibility();
                }
            }
            // flagOn is reassigned here before it is read, so the parental result cannot leak
            // into the favourite icon. A null ZFAVOURITE also unboxes to 0 and counts as off.
            if ((dirtyFlags & 0x243L) != 0) {

                if (itemZChannel != null) {
                    // read item.zChannel.ZFAVOURITE
                    itemZChannelZFAVOURITE = itemZChannel.getZFAVOURITE();
                }
                // read item.zChannel.ZFAVOURITE == 1
                flagOn = (android.databinding.ViewDataBinding.safeUnbox(itemZChannelZFAVOURITE) == (1));
                if((dirtyFlags & 0x243L) != 0) {
                    if(flagOn) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                // A ZFAVOURITE of 1 selects the on drawable and any other value the off one; the
                // choice is made before a single resource lookup.
                ivFavDrawable = getDrawableFromResource(this.ivFav,
                        (flagOn) ? (R.drawable.moviedetail_info_favourite_on) : (R.drawable.header_button_29_favourite_off));
            }
        }

        // View updates run after all values are computed. Each block tests the same mask that
        // produced its inputs, so a view is touched only when one of those inputs may have
        // changed.
        if ((dirtyFlags & 0x208L) != 0) {

            this.clMain.setOnClickListener(onItemClick);
        }
        if ((dirtyFlags & 0x203L) != 0) {

            // The banner receives the whole zChannel, not a path, and is refreshed only when the
            // item or zChannel is replaced or on a full refresh.
            tv.galritec.iptv.BindingHelper.loadImage(this.ivBanner, itemZChannel);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, channelName);
        }
        if ((dirtyFlags & 0x210L) != 0) {

            this.ivFav.setOnClickListener(onFavClick);
        }
        if ((dirtyFlags & 0x243L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivFav, ivFavDrawable);
        }
        if ((dirtyFlags & 0x204L) != 0) {

            this.ivParental.setOnClickListener(onParentalClick);
        }
        // Icon and mask are updated in one block, so they always reflect the same ZPARENTALCONTROL
        // value.
        if ((dirtyFlags & 0x223L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivParental, ivParentalDrawable);
            this.ivParentalMask.setVisibility(parentalMaskVisibility);
        }
        if ((dirtyFlags & 0x283L) != 0) {

            this.mboundView5.setVisibility(titleVis);
        }
        // One playedProgress value drives view 7's visibility, its content and the ProgressBar.
        if ((dirtyFlags & 0x303L) != 0) {

            this.mboundView7.setVisibility(progressVis);
            tv.galritec.iptv.BindingHelper.setProgress(this.mboundView7, itemZChannelPlayedProgress);
            tv.galritec.iptv.BindingHelper.setProgress(this.progress, itemZChannelPlayedProgress);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item.zChannel
        flag 1 (0x2L): item
        flag 2 (0x4L): onParentalClick
        flag 3 (0x8L): onItemClick
        flag 4 (0x10L): onFavClick
        flag 5 (0x20L): item.zChannel parental control
        flag 6 (0x40L): item.zChannel favourite
        flag 7 (0x80L): item.zChannel title visibility
        flag 8 (0x100L): item.zChannel played progress
        flag 9 (0x200L): all
        flag 10 (0x400L): item.zChannel.ZPARENTALCONTROL == 1 is false
        flag 11 (0x800L): item.zChannel.ZPARENTALCONTROL == 1 is true
        flag 12 (0x1000L): item.zChannel.playedProgress > 0 is false
        flag 13 (0x2000L): item.zChannel.playedProgress > 0 is true
        flag 14 (0x4000L): item.zChannel.ZPARENTALCONTROL == 1 is false
        flag 15 (0x8000L): item.zChannel.ZPARENTALCONTROL == 1 is true
        flag 16 (0x10000L): item.zChannel.ZFAVOURITE == 1 is false
        flag 17 (0x20000L): item.zChannel.ZFAVOURITE == 1 is true
    */
}

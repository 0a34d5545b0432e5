/*
 * Keeps a grid cell's views in step with a ZSeries item and the ZChannel it holds. The setters and
 * onFieldChange only record dirty bits. executeBindings later takes those bits and recomputes just
 * the views they select. The bits are: 0x1 the whole channel, 0x2 the item, 0x4 parental listener,
 * 0x8 item listener, 0x10 favourite listener, 0x20 parental flag, 0x40 favourite flag, 0x80 title
 * visibility, 0x100 played progress and 0x200 full refresh. The channel is observed as local slot
 * 0, so its property changes come back through onFieldChange.
 */
package tv.galritec.iptv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.view.View;

import tv.galritec.iptv.BindingHelper;
import tv.galritec.iptv.BR;
import tv.galritec.iptv.R;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZSeries;

public class RowSimpleChannelGridItemBindingLargeImpl extends RowSimpleChannelGridItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    private final android.widget.TextView mboundView5;
    /**
     * Views with no field in the base binding: mboundView5 shows the channel name and mboundView7
     * shows the played progress.
     */
    private final android.widget.TextView mboundView7;

    public RowSimpleChannelGridItemBindingLargeImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings collects the eight views at indices 0 to 7, which the private constructor
        // casts to their concrete types.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private RowSimpleChannelGridItemBindingLargeImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves a single observable slot, used for the item's ZChannel.
        super(bindingComponent, root, 1
                , (android.support.constraint.ConstraintLayout) bindings[0]
                , (com.makeramen.roundedimageview.RoundedImageView) bindings[1]
                , (com.makeramen.roundedimageview.RoundedImageView) bindings[3]
                , (com.makeramen.roundedimageview.RoundedImageView) bindings[4]
                , (com.makeramen.roundedimageview.RoundedImageView) bindings[2]
                , (android.widget.ProgressBar) bindings[6]
                );

        // Once mapBindings has found the views, their layout tags are cleared.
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
        // Without this, nothing would be drawn until some variable was set.
        invalidateAll();
    }

    //invoke after setting all bindable data
    public void invalidateAll() {
        synchronized(this) {
                // Every mask tested in executeBindings includes 0x200, so this one bit forces
                // every view to be rebound.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until executeBindings has taken and cleared the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = false;
        // An unknown id leaves the binding unchanged and returns false, and a value of the wrong
        // type fails at the cast.
        if (BR.item == variableId) {
            setItem((tv.galritec.iptv.model.ZSeries) variable);
            variableSet= true;
        } else if (BR.onParentalClick == variableId) {
            setOnParentalClick((android.view.View.OnClickListener) variable);
            variableSet= true;
        } else if (BR.onItemClick == variableId) {
            setOnItemClick((android.view.View.OnClickListener) variable);
            variableSet= true;
        } else if (BR.onFavClick == variableId) {
            setOnFavClick((android.view.View.OnClickListener) variable);
            variableSet= true;
        }
        return variableSet;
    }

    public void setItem(tv.galritec.iptv.model.ZSeries Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x2 is part of every channel-derived mask, so a new item makes executeBindings
            // read and register its channel again.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public void setOnParentalClick(android.view.View.OnClickListener OnParentalClick) {
        this.mOnParentalClick = OnParentalClick;
        synchronized(this) {
            // Each listener bit only selects its own setOnClickListener call, so a listener change
            // redraws no content.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.onParentalClick);
        super.requestRebind();
    }
    public void setOnItemClick(android.view.View.OnClickListener OnItemClick) {
        this.mOnItemClick = OnItemClick;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.onItemClick);
        super.requestRebind();
    }
    public void setOnFavClick(android.view.View.OnClickListener OnFavClick) {
        this.mOnFavClick = OnFavClick;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.onFavClick);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the one filled by updateRegistration(0, ItemZChannel), so any other slot is
        // ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeItemZChannel((tv.galritec.iptv.model.ZChannel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemZChannel(tv.galritec.iptv.model.ZChannel ItemZChannel, int fieldId) {
        // BR._all means the whole channel may have changed. Bit 0x1 is in every channel-derived
        // mask, so all those views refresh.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.zPARENTALCONTROL) {
            // parental control
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.zFAVOURITE) {
            // favourite
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.titleVisibility) {
            // title visibility
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.playedProgress) {
            // played progress
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // Other channel properties do not affect this cell, so returning false avoids a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change made during this pass sets fresh bits
        // and is picked up by the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ZSeries Item = mItem;
        View.OnClickListener OnParentalClick = mOnParentalClick;
        View.OnClickListener OnItemClick = mOnItemClick;
        View.OnClickListener OnFavClick = mOnFavClick;
        ZChannel ItemZChannel = null;
        int ItemPlayedProgress = 0;
        int ItemPlayedProgressViewVISIBLEViewGONE = 0;
        int parentalMaskVisibility = 0;
        Drawable parentalDrawable = null;
        String ItemZChannelZNAME = null;
        int ItemZChannelTitleVisibility = 0;
        Drawable favouriteDrawable = null;

        // 0x3e3 combines 0x1, 0x2, 0x20, 0x40, 0x80, 0x100 and 0x200, so the channel is only read
        // when something derived from it may be stale.
        if ((dirtyFlags & 0x3e3L) != 0) {

            if (Item != null) {
                // read item.zChannel
                ItemZChannel = Item.getZChannel();
            }
            // When the channel or item is null this registers null, so changes from an earlier
            // channel stop arriving.
            updateRegistration(0, ItemZChannel);

            if ((dirtyFlags & 0x303L) != 0) {

                if (ItemZChannel != null) {
                    // read item.zChannel.playedProgress
                    ItemPlayedProgress = ItemZChannel.getPlayedProgress();
                }

                // For example, progress 35 shows the progress text and progress 0 (or a missing
                // channel) hides it with GONE.
                boolean hasProgress = ItemPlayedProgress > 0;
                if (hasProgress) {
                    dirtyFlags |= 0x2000L;
                }
                else {
                    dirtyFlags |= 0x1000L;
                }

                // read item.zChannel.playedProgress > 0 ? View.VISIBLE : View.GONE
                ItemPlayedProgressViewVISIBLEViewGONE = hasProgress ? View.VISIBLE : View.GONE;
            }

            if ((dirtyFlags & 0x223L) != 0) {

                // read (item.zChannel.ZPARENTALCONTROL) == (1)
                boolean parentalOn = ViewDataBinding.safeUnbox(ItemZChannel != null ? ItemZChannel.getZPARENTALCONTROL() : null) == 1;
                if (parentalOn) {
                    dirtyFlags |= 0x800L | 0x8000L;
                }
                else {
                    dirtyFlags |= 0x400L | 0x4000L;
                }

                // The mask view is shown only while parental control is on.
                parentalMaskVisibility = parentalOn ? View.VISIBLE : View.GONE;
                parentalDrawable = parentalOn
                        ? getDrawableFromResource(ivParental, R.drawable.moviedetail_info_parentalcontrol_on)
                        : getDrawableFromResource(ivParental, R.drawable.moviedetail_info_parentalcontrol_off);
            }

            // With no channel the name stays null and the text view receives null.
            if ((dirtyFlags & 0x203L) != 0 && ItemZChannel != null) {
                // read item.zChannel.ZNAME
                ItemZChannelZNAME = ItemZChannel.getZNAME();
            }

            // With no channel this stays 0, which equals View.VISIBLE, so the title is shown.
            if ((dirtyFlags & 0x283L) != 0 && ItemZChannel != null) {
                // read item.zChannel.titleVisibility
                ItemZChannelTitleVisibility = ItemZChannel.getTitleVisibility();
            }

            if ((dirtyFlags & 0x243L) != 0) {

                // read (item.zChannel.ZFAVOURITE) == (1)
                boolean favouriteOn = ViewDataBinding.safeUnbox(ItemZChannel != null ? ItemZChannel.getZFAVOURITE() : null) == 1;
                if (favouriteOn) {
                    dirtyFlags |= 0x20000L;
                }
                else {
                    dirtyFlags |= 0x10000L;
                }

                favouriteDrawable = getDrawableFromResource(ivFav,
                        favouriteOn ? R.drawable.moviedetail_info_favourite_on : R.drawable.header_button_29_favourite_off);
            }
        }

        // Listeners are reapplied only when their own bit or the full-refresh bit is set.
        if ((dirtyFlags & 0x208L) != 0) {
            this.clMain.setOnClickListener(OnItemClick);
        }
        if ((dirtyFlags & 0x203L) != 0) {
            // loadImage may receive a null channel when the item or its channel is absent.
            BindingHelper.loadImage(this.ivBanner, ItemZChannel);
            TextViewBindingAdapter.setText(this.mboundView5, ItemZChannelZNAME);
        }
        if ((dirtyFlags & 0x210L) != 0) {
            this.ivFav.setOnClickListener(OnFavClick);
        }
        if ((dirtyFlags & 0x243L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.ivFav, favouriteDrawable);
        }
        if ((dirtyFlags & 0x204L) != 0) {
            this.ivParental.setOnClickListener(OnParentalClick);
        }
        if ((dirtyFlags & 0x223L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.ivParental, parentalDrawable);
            // The parental icon and its mask are driven by the same flag, so they always change
            // together.
            this.ivParentalMask.setVisibility(parentalMaskVisibility);
        }
        if ((dirtyFlags & 0x283L) != 0) {
            // The channel supplies the visibility value directly, and it is passed to
            // setVisibility unchanged.
            this.mboundView5.setVisibility(ItemZChannelTitleVisibility);
        }
        if ((dirtyFlags & 0x303L) != 0) {
            this.mboundView7.setVisibility(ItemPlayedProgressViewVISIBLEViewGONE);
            // The same progress value goes to both the text view and the progress bar.
            BindingHelper.setProgress(this.mboundView7, ItemPlayedProgress);
            BindingHelper.setProgress(this.progress, ItemPlayedProgress);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}

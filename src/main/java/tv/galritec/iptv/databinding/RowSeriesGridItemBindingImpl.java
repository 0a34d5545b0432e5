/*
 * Keeps a series grid row's views in step with a ZSeries, that series' ZChannel and three click
 * listeners, using a bitmask of dirty flags. Setters and channel-property callbacks only set bits
 * and request a rebind. executeBindings later takes and clears the mask under the instance lock,
 * then refreshes only the views whose masks overlap it. The channel is registered as observed
 * field 0 whenever it is re-read, so changes to its parental, favourite and title-visibility
 * properties come back through onFieldChange. Bit 0x100 means a full refresh and is part of every
 * view mask.
 */
package tv.galritec.iptv.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import tv.galritec.iptv.BR;
import tv.galritec.iptv.R;

public class RowSeriesGridItemBindingImpl extends RowSeriesGridItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mDivider1, 7);
        sViewsWithIds.put(R.id.mDivider2, 8);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView6;

    /**
     * Collects the row's views into a nine-slot array and passes it to the private constructor.
     */
    public RowSeriesGridItemBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    /**
     * Passes 1 as the observed-field count, for the channel. The slots are rearranged into the
     * base constructor's parameter order; for example, slot 3 becomes ivFav and slot 2 becomes
     * ivParentalMask.
     */
    private RowSeriesGridItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[1]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[3]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[4]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[2]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            , (android.widget.TextView) bindings[5]
            );
        // Clearing the tags removes the markers used to find these views, so later code can use
        // the tags freely.
        this.ivBanner.setTag(null);
        this.ivFav.setTag(null);
        this.ivParental.setTag(null);
        this.ivParentalMask.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.tvNoSeason.setTag(null);
        // Records this binding on the root view so it can later be found from that view.
        setRootTag(root);
        // Replaces the all-ones starting mask with 0x100 and schedules the first full pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100L;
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

    /**
     * Sends the value to the typed setter chosen by its BR id. An unknown id returns false and
     * changes nothing, while a value of the wrong type makes the cast throw ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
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
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Override
    public void setOnParentalClick(@Nullable android.view.View.OnClickListener OnParentalClick) {
        this.mOnParentalClick = OnParentalClick;
        synchronized(this) {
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
        switch (localFieldId) {
            case 0 :
                return onChangeItem((tv.galritec.iptv.model.ZChannel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each changed channel property to its own bit so the next pass redoes only that part.
     * For example, a zFAVOURITE change sets 0x40, which falls inside 0x1e3 and the favourite mask
     * 0x143 but not 0x123 or 0x183, so the parental icon and title visibility are left alone.
     */
    private boolean onChangeItem(tv.galritec.iptv.model.ZChannel obj, int fieldId) {
        // BR._all means any property may have changed, so it sets the channel bit 0x1, which every
        // channel-dependent mask contains.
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
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the mask inside the lock means a change made during this pass sets
        // fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The item and listeners are read once into locals, so the whole pass works from one
        // snapshot.
        tv.galritec.iptv.model.ZSeries item = mItem;
        boolean parentalControlOn = false;
        tv.galritec.iptv.model.ZChannel itemZChannel = null;
        java.lang.Integer itemZChannelZPARENTALCONTROL = null;
        android.view.View.OnClickListener onParentalClick = mOnParentalClick;
        int favouriteValue = 0;
        boolean favouriteOn = false;
        int itemZChannelTitleVisibility = 0;
        int parentalControlValue = 0;
        java.lang.Integer itemZChannelZFAVOURITE = null;
        java.lang.String itemName = null;
        android.view.View.OnClickListener onItemClick = mOnItemClick;
        android.view.View.OnClickListener onFavClick = mOnFavClick;
        android.graphics.drawable.Drawable parentalDrawable = null;
        android.graphics.drawable.Drawable favouriteDrawable = null;

        // 0x1e3 covers a full refresh, the item, the channel and its three properties. A change to
        // a listener alone skips every data read.
        if ((dirtyFlags & 0x1e3L) != 0) {


                if (item != null) {
                    // read item.zChannel
                    itemZChannel = item.getZChannel();
                }
                // Re-registering on each read moves the observer to the current channel. When the
                // item or its channel is null, nothing is observed as field 0.
                updateRegistration(0, itemZChannel);

            // safeUnbox turns a null value, from a missing channel or an unset property, into 0.
            // parentalControlOn is therefore true only for exactly 1; a value of 2 or null gives
            // the off drawable and hides the mask.
            if ((dirtyFlags & 0x123L) != 0) {

                if (itemZChannel != null) {
                    // read item.zChannel.zPARENTALCONTROL
                    itemZChannelZPARENTALCONTROL = itemZChannel.getZPARENTALCONTROL();
                }


                // read safeUnbox(item.zChannel.zPARENTALCONTROL)
                parentalControlValue = android.databinding.ViewDataBinding.safeUnbox(itemZChannelZPARENTALCONTROL);


                // read safeUnbox(item.zChannel.zPARENTALCONTROL) == 1
                parentalControlOn = ((parentalControlValue) == (1));
                if(parentalControlOn) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                }
                if (parentalControlOn) {
                    // read @drawable/moviedetail_info_parentalcontrol_on
                    parentalDrawable = getDrawableFromResource(ivParental, R.drawable.moviedetail_info_parentalcontrol_on);
                }
                else {
                    // read @drawable/moviedetail_info_parentalcontrol_off
                    parentalDrawable = getDrawableFromResource(ivParental, R.drawable.moviedetail_info_parentalcontrol_off);
                }
            }
            // With no channel, titleVisibility stays 0, which equals View.VISIBLE, so the title is
            // shown.
            if ((dirtyFlags & 0x183L) != 0) {


                if (itemZChannel != null) {
                    // read item.zChannel.titleVisibility
                    itemZChannelTitleVisibility = itemZChannel.getTitleVisibility();
                }
            }
            // As with the parental flag, only a value of exactly 1 selects the favourite "on"
            // drawable. Null or any other number gives "off".
            if ((dirtyFlags & 0x143L) != 0) {


                if (itemZChannel != null) {
                    // read item.zChannel.zFAVOURITE
                    itemZChannelZFAVOURITE = itemZChannel.getZFAVOURITE();
                }


                // read safeUnbox(item.zChannel.zFAVOURITE)
                favouriteValue = android.databinding.ViewDataBinding.safeUnbox(itemZChannelZFAVOURITE);


                // read safeUnbox(item.zChannel.zFAVOURITE) == 1
                favouriteOn = ((favouriteValue) == (1));
                if(favouriteOn) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
                if (favouriteOn) {
                    // read @drawable/header_button_29_favourite_on
                    favouriteDrawable = getDrawableFromResource(ivFav, R.drawable.header_button_29_favourite_on);
                }
                else {
                    // read @drawable/header_button_29_favourite_off
                    favouriteDrawable = getDrawableFromResource(ivFav, R.drawable.header_button_29_favourite_off);
                }
            }
            // The name is read only when the item itself changes or on a full refresh, never for a
            // channel property change.
            if ((dirtyFlags & 0x102L) != 0) {


                if (item != null) {
                    // read item.name
                    itemName = item.getName();
                }
            }
        }
        // The banner is reloaded only for item, channel or full changes, so a parental or
        // favourite update does not reload the image. BindingHelper may receive a null channel.
        if ((dirtyFlags & 0x103L) != 0) {

            tv.galritec.iptv.BindingHelper.loadImage(this.ivBanner, itemZChannel);
        }
        if ((dirtyFlags & 0x110L) != 0) {

            this.ivFav.setOnClickListener(onFavClick);
        }
        if ((dirtyFlags & 0x143L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivFav, favouriteDrawable);
        }
        if ((dirtyFlags & 0x104L) != 0) {

            this.ivParental.setOnClickListener(onParentalClick);
        }
        // The mask is visible exactly when the parental icon is "on", because both come from
        // parentalControlOn.
        if ((dirtyFlags & 0x123L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivParental, parentalDrawable);
            this.ivParentalMask.setVisibility(parentalControlOn ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        if ((dirtyFlags & 0x108L) != 0) {

            this.mboundView0.setOnClickListener(onItemClick);
        }
        // With a null item, the title gets null text and setNoOfSeries receives null.
        if ((dirtyFlags & 0x102L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, itemName);
            tv.galritec.iptv.BindingHelper.setNoOfSeries(this.tvNoSeason, item);
        }
        // The channel's int is passed unchanged to setVisibility, so it acts directly as a View
        // visibility value.
        if ((dirtyFlags & 0x183L) != 0) {

            this.mboundView6.setVisibility(itemZChannelTitleVisibility);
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
        flag 5 (0x20L): item.zChannel.zPARENTALCONTROL
        flag 6 (0x40L): item.zChannel.zFAVOURITE
        flag 7 (0x80L): item.zChannel.titleVisibility
        flag 8 (0x100L): null
        flag 9 (0x200L): item.zChannel.zPARENTALCONTROL == 1 ? @drawable/moviedetail_info_parentalcontrol_on : @drawable/moviedetail_info_parentalcontrol_off
        flag 10 (0x400L): item.zChannel.zPARENTALCONTROL == 1 ? @drawable/moviedetail_info_parentalcontrol_on : @drawable/moviedetail_info_parentalcontrol_off
        flag 11 (0x800L): item.zChannel.zPARENTALCONTROL == 1 ? View.VISIBLE : View.GONE
        flag 12 (0x1000L): item.zChannel.zPARENTALCONTROL == 1 ? View.VISIBLE : View.GONE
        flag 13 (0x2000L): item.zChannel.zFAVOURITE == 1 ? @drawable/header_button_29_favourite_on : @drawable/header_button_29_favourite_off
        flag 14 (0x4000L): item.zChannel.zFAVOURITE == 1 ? @drawable/header_button_29_favourite_on : @drawable/header_button_29_favourite_off
    flag mapping end*/
}

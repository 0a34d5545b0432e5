/*
 * Binds a series grid row to a ZSeries, that series' ZChannel and three click listeners, tracking
 * what changed with a bitmask. Setters and channel-property callbacks only mark bits and request a
 * rebind. executeBindings then copies and clears the bits under the instance lock and updates only
 * the views whose masks overlap them. Each time the channel is re-read it is registered as
 * observed field 0, so its parental, favourite and title-visibility changes arrive in
 * onFieldChange. Bit 0x100 marks a full refresh and appears in every view mask.
 */
package tv.galritec.iptv.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import tv.galritec.iptv.BR;
import tv.galritec.iptv.R;

public class RowSeriesGridItemBindingLargeImpl extends RowSeriesGridItemBinding  {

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
     * Gathers the row's views into a nine-slot array for the private constructor.
     */
    public RowSeriesGridItemBindingLargeImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    /**
     * One observed field is declared, for the channel. Slots are reordered to fit the base
     * constructor; for example, slot 4 becomes ivParental and slot 5 becomes tvNoSeason.
     */
    private RowSeriesGridItemBindingLargeImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[1]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[3]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[4]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[2]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            , (android.widget.TextView) bindings[5]
            );
        // Tags that marked these views for lookup are cleared once the views are found.
        this.ivBanner.setTag(null);
        this.ivFav.setTag(null);
        this.ivParental.setTag(null);
        this.ivParentalMask.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.tvNoSeason.setTag(null);
        // Stores this binding on the root so the binding can be retrieved from that view.
        setRootTag(root);
        // Overwrites the all-ones initial mask with 0x100 and requests the first complete pass.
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
     * Chooses the setter from the BR id. Unknown ids return false without effect, and a value of
     * the wrong type makes the cast throw ClassCastException.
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
     * Each channel property gets its own bit so only its views refresh. For example, a
     * titleVisibility change sets 0x80, which matches 0x183 but neither the parental mask 0x123
     * nor the favourite mask 0x143.
     */
    private boolean onChangeItem(tv.galritec.iptv.model.ZChannel obj, int fieldId) {
        // BR._all stands for every property at once, so it sets 0x1, which every channel-related
        // mask contains.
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
        // Reading and zeroing the mask under the lock lets updates made during the pass set new
        // bits for a further pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Copying the item and listeners into locals keeps the pass on one set of values.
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

        // All data reads are skipped when only listener bits are set, since 0x1e3 excludes 0x4,
        // 0x8 and 0x10.
        if ((dirtyFlags & 0x1e3L) != 0) {


                if (item != null) {
                    // read item.zChannel
                    itemZChannel = item.getZChannel();
                }
                // Registration follows the current channel. A null item or channel leaves field 0
                // without an observed object.
                updateRegistration(0, itemZChannel);

            // A missing channel or null value unboxes to 0, so only exactly 1 turns parental
            // control on. For example, 0 gives the off drawable and a GONE mask.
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
            // When no channel is present, the value stays 0, that is View.VISIBLE, and the title
            // is shown.
            if ((dirtyFlags & 0x183L) != 0) {


                if (itemZChannel != null) {
                    // read item.zChannel.titleVisibility
                    itemZChannelTitleVisibility = itemZChannel.getTitleVisibility();
                }
            }
            // Only a favourite value of exactly 1 picks the "on" drawable; null unboxes to 0 and
            // picks "off".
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
            // The name is refreshed only on an item change or a full refresh.
            if ((dirtyFlags & 0x102L) != 0) {


                if (item != null) {
                    // read item.name
                    itemName = item.getName();
                }
            }
        }
        // Changes to a channel property alone do not reload the banner. The helper is given the
        // channel even when it is null.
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
        // The icon and the mask's visibility come from the same parentalControlOn, so they always
        // agree.
        if ((dirtyFlags & 0x123L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivParental, parentalDrawable);
            this.ivParentalMask.setVisibility(parentalControlOn ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        if ((dirtyFlags & 0x108L) != 0) {

            this.mboundView0.setOnClickListener(onItemClick);
        }
        // A null item leaves the title text null and passes null to setNoOfSeries.
        if ((dirtyFlags & 0x102L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, itemName);
            tv.galritec.iptv.BindingHelper.setNoOfSeries(this.tvNoSeason, item);
        }
        // The int from the channel goes straight to setVisibility as a View visibility value.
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

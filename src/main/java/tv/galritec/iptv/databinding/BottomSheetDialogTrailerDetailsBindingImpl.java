/*
 * Binds a ZChannel, its ZImdb details and a showProgress flag to the trailer details bottom sheet
 * views. Each setter, and each change reported by the observed channel, sets a bit in mDirtyFlags
 * and asks for a rebind. executeBindings later takes and clears those bits under the object lock
 * and updates only the views whose inputs are marked. The channel's favourite, parental-control
 * and played-progress values choose icons and a progress level. The IMDb record supplies images,
 * rating and text, and the flag swaps the loading views with the scrolling content.
 */
package tv.galritec.iptv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import tv.galritec.iptv.BindingHelper;
import tv.galritec.iptv.BR;
import tv.galritec.iptv.R;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZImdb;

public class BottomSheetDialogTrailerDetailsBindingImpl extends BottomSheetDialogTrailerDetailsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that carry no binding expression to their slots 13 to 16 in the bindings
     * array, so mapBindings can find them among the 17 views.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivPlay, 13);
        sViewsWithIds.put(R.id.ivClose, 14);
        sViewsWithIds.put(R.id.mDivider1, 15);
        sViewsWithIds.put(R.id.mDivider, 16);
    }

    /**
     * Bits are 0x1 item, 0x2 showProgress, 0x4 itemImdb, 0x8 item parental control, 0x10 item
     * favourite, 0x20 item played progress and 0x40 rebind everything. Higher bits appear only in
     * the local copy inside executeBindings.
     */
    private long mDirtyFlags = -1L;
    private final FrameLayout mboundView0;
    private final NestedScrollView mboundView1;
    private final View mboundView11;
    private final TextView mboundView6;

    public BottomSheetDialogTrailerDetailsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private BottomSheetDialogTrailerDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (ProgressBar) bindings[7]
                , (RoundedImageView) bindings[2]
                , (ImageView) bindings[14]
                , (ImageView) bindings[4]
                , (RoundedImageView) bindings[5]
                , (ImageView) bindings[3]
                , (ImageView) bindings[13]
                , (View) bindings[16]
                , (View) bindings[15]
                , (ProgressBar) bindings[12]
                , (ProgressBar) bindings[8]
                , (TextView) bindings[10]
                , (TextView) bindings[9]
        );
        // Views that take part in bindings have the layout tags that mapBindings used to find them
        // cleared.
        this.circularProgressbar.setTag(null);
        this.ivBanner.setTag(null);
        this.ivFav.setTag(null);
        this.ivLogo.setTag(null);
        this.ivParental.setTag(null);
        this.mProgress.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (NestedScrollView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (View) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.progress.setTag(null);
        this.tvDescription.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        // Schedules the first full pass so every view is filled from the initial, still null,
        // variables.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is part of every mask tested in executeBindings, so one pass refreshes all
            // views.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches a variable id to the matching typed setter and returns false for ids this layout
     * does not declare.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.item == variableId) {
            setItem((ZChannel) variable);
        } else if (BR.showProgress == variableId) {
            setShowProgress((Boolean) variable);
        } else if (BR.itemImdb == variableId) {
            setItemImdb((ZImdb) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(ZChannel Item) {
        // Registers the new channel as observed field 0, replacing the previous one, so its
        // property notifications reach onFieldChange.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    public void setShowProgress(boolean showProgress) {
        // showProgress is not observable, so only this setter marks bit 0x2 and no registration is
        // needed.
        this.mShowProgress = showProgress;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.showProgress);
        super.requestRebind();
    }

    @Override
    public void setItemImdb(ZImdb itemImdb) {
        this.mItemImdb = itemImdb;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.itemImdb);
        super.requestRebind();
    }

    /**
     * Only local field 0, the channel, is observed, so any other id never causes a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((ZChannel) object, fieldId);
        }
        return false;
    }

    /**
     * Maps a property notification to one dirty bit. _all marks the whole item (0x1), while
     * zPARENTALCONTROL, zFAVOURITE and playedProgress mark 0x8, 0x10 and 0x20 so only their own
     * view updates. Returning true asks the framework to rebind.
     */
    private boolean onChangeItem(ZChannel Item, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BR.zPARENTALCONTROL) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == BR.zFAVOURITE) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == BR.playedProgress) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshotting and zeroing the flags in one locked step means a setter that runs
            // during this pass marks fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ZChannel Item = mItem;
        Drawable favouriteDrawable = null;
        boolean showProgress = mShowProgress;
        ZImdb ItemImdb = mItemImdb;
        Drawable parentalControlDrawable = null;
        int itemPlayedProgress = 0;
        String imdbTitle = null;
        boolean imdbTitleIsNull = false;
        String itemName = null;
        int showProgressViewGONEViewVISIBLE = 0;
        int showProgressViewVISIBLEViewGONE = 0;
        String itemImdbPosterPath = null;
        String itemImdbOverview = null;
        String itemImdbBackdropPath = null;
        Double itemImdbVoteAverage = null;
        boolean itemImdbVoteAverageIsNull = false;
        String voteAverageText = null;
        String ratingText = null;
        String titleText = null;

        // 0x79 covers every bit that touches the channel, including 0x1 and 0x40.
        if ((dirtyFlags & 0x79L) != 0) {
            // 0x51 is 0x40, 0x10 or 0x1, so the favourite icon changes when the whole item or just
            // its favourite field changes. A null channel or null value unboxes to 0 and shows the
            // off icon.
            if ((dirtyFlags & 0x51L) != 0) {
                // favourite icon depends on item.zFAVOURITE == 1
                boolean isFavourite = ViewDataBinding.safeUnbox(Item != null ? Item.getZFAVOURITE() : null) == 1;
                if ((dirtyFlags & 0x51L) != 0) {
                    if (isFavourite) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                favouriteDrawable = isFavourite ? getDrawableFromResource(this.ivFav, R.drawable.moviedetail_info_favourite_on) : getDrawableFromResource(this.ivFav, R.drawable.moviedetail_info_favourite_off);
            }
            // 0x61 adds the played-progress bit; with a null channel the progress stays 0.
            if ((dirtyFlags & 0x61L) != 0) {
                if (Item != null) {
                    itemPlayedProgress = Item.getPlayedProgress();
                }
            }
            if ((dirtyFlags & 0x49L) != 0) {
                // parental control icon depends on item.zPARENTALCONTROL == 1
                boolean isParentalControl = ViewDataBinding.safeUnbox(Item != null ? Item.getZPARENTALCONTROL() : null) == 1;
                if ((dirtyFlags & 0x49L) != 0) {
                    if (isParentalControl) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
                parentalControlDrawable = isParentalControl ? getDrawableFromResource(this.ivParental, R.drawable.moviedetail_info_parentalcontrol_on) : getDrawableFromResource(this.ivParental, R.drawable.moviedetail_info_parentalcontrol_off);
            }
        }

        if ((dirtyFlags & 0x42L) != 0) {
            if ((dirtyFlags & 0x42L) != 0) {
                if (showProgress) {
                    // The branch bits set here and in the similar blocks record which side of the
                    // choice was taken, in the local copy only; they are never written back to
                    // mDirtyFlags.
                    dirtyFlags |= 0x1000L;
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x800L;
                    dirtyFlags |= 0x2000L;
                }
            }
            // Example: showProgress true gives mProgress and mboundView11 VISIBLE and mboundView1
            // GONE; false gives the reverse.
            showProgressViewGONEViewVISIBLE = showProgress ? View.GONE : View.VISIBLE;
            showProgressViewVISIBLEViewGONE = showProgress ? View.VISIBLE : View.GONE;
        }

        // 0x45 (item, itemImdb or all) drives the title. The inner 0x44 block reads the IMDb
        // fields only when the record itself changed, so a channel-only change leaves them null
        // and skips the views that use them.
        if ((dirtyFlags & 0x45L) != 0) {
            if ((dirtyFlags & 0x44L) != 0) {
                if (ItemImdb != null) {
                    itemImdbPosterPath = ItemImdb.ZPOSTER_PATH;
                    itemImdbOverview = ItemImdb.getZOVERVIEW();
                    itemImdbBackdropPath = ItemImdb.ZBACKDROP_PATH;
                    itemImdbVoteAverage = ItemImdb.ZVOTE_AVERAGE;
                }
                itemImdbVoteAverageIsNull = itemImdbVoteAverage == null;
                if ((dirtyFlags & 0x44L) != 0) {
                    if (itemImdbVoteAverageIsNull) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
            }
            // The title is read whenever the channel or the record changes, because it may fall
            // back to the channel name.
            if (ItemImdb != null) {
                imdbTitle = ItemImdb.getZTITLE();
            }
            imdbTitleIsNull = imdbTitle == null;
            if ((dirtyFlags & 0x45L) != 0) {
                if (imdbTitleIsNull) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
        }

        // 0x400 is set only when the IMDb title is null, so the channel name is read just for that
        // fallback. Example: a record with no title and a channel named News gives the title News.
        if ((dirtyFlags & 0x400L) != 0) {
            if (Item != null) {
                itemName = Item.getZNAME();
            }
        }
        if ((dirtyFlags & 0x8000L) != 0) {
            // Example: a vote average of 7.5 becomes the text 7.5. A null average leaves this
            // unset and the rating text becomes empty.
            voteAverageText = String.valueOf(ViewDataBinding.safeUnbox(itemImdbVoteAverage));
        }
        if ((dirtyFlags & 0x45L) != 0) {
            // title falls back to the channel name when the imdb title is missing
            titleText = imdbTitleIsNull ? itemName : imdbTitle;
        }
        if ((dirtyFlags & 0x44L) != 0) {
            ratingText = itemImdbVoteAverageIsNull ? "" : voteAverageText;
        }

        // Each view write is gated by the same mask as its computed value, so views whose inputs
        // did not change are not touched.
        if ((dirtyFlags & 0x51L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.ivFav, favouriteDrawable);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.ivParental, parentalControlDrawable);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            this.mProgress.setVisibility(showProgressViewVISIBLEViewGONE);
            this.mboundView1.setVisibility(showProgressViewGONEViewVISIBLE);
            this.mboundView11.setVisibility(showProgressViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            BindingHelper.setRating(this.circularProgressbar, itemImdbVoteAverage);
            BindingHelper.loadImage(this.ivBanner, itemImdbBackdropPath);
            BindingHelper.loadImage(this.ivLogo, itemImdbPosterPath);
            TextViewBindingAdapter.setText(this.mboundView6, ratingText);
            TextViewBindingAdapter.setText(this.tvDescription, itemImdbOverview);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            BindingHelper.setProgress(this.progress, itemPlayedProgress);
        }
        if ((dirtyFlags & 0x45L) != 0) {
            TextViewBindingAdapter.setText(this.tvTitle, titleText);
        }
    }
}

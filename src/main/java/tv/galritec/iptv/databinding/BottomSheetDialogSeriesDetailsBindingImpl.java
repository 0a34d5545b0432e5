/*
 * Implements the series details binding by turning its four inputs into view state inside
 * executeBindings. Each setter stores its value, raises one dirty bit and requests a rebind; the
 * channel item and the series' start-end date field are also observed, so their later changes
 * raise bits through onFieldChange without a setter call. executeBindings snapshots and clears the
 * flags under the lock, then recomputes and applies only the view groups whose masks meet the
 * snapshot: icons from the item, visibilities from the progress flag, rating, images and text from
 * the ZImdb record, and title and date from the series.
 */
package tv.galritec.iptv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import org.apache.commons.lang3.StringUtils;

import tv.galritec.iptv.BindingHelper;
import tv.galritec.iptv.BR;
import tv.galritec.iptv.R;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZImdb;
import tv.galritec.iptv.model.ZSeries;

public class BottomSheetDialogSeriesDetailsBindingImpl extends BottomSheetDialogSeriesDetailsBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at -1, all bits set, until the constructor's invalidateAll replaces it with 128,
     * which every mask in executeBindings includes.
     */
    private long mDirtyFlags = -1;
    /**
     * Views the binding reaches only through their binding slots, kept privately since the base
     * class has no field for them; views 1, 6 and 12 are updated in executeBindings.
     */
    private final FrameLayout mboundView0;
    private final NestedScrollView mboundView1;
    private final View mboundView12;
    private final TextView mboundView6;

    // Dirty bits: 1 item, 2 series dates, 4 showProgress, 8 imdb, 16 series,
    // 32 item parental control, 64 item favourite, 128 full rebind.
    @Override
    protected void executeBindings() {
        // Copies the flags and zeroes them under the lock, so changes arriving during the pass set
        // fresh bits for the next pass instead of being lost.
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ZChannel zChannel = this.mItem;
        boolean showProgress = this.mShowProgress;
        ZImdb zImdb = this.mItemImdb;
        ZSeries zSeries = this.mSeries;
        boolean voteAverageMissing = false;
        Drawable favDrawable = null;
        Drawable parentalDrawable = null;
        // 225 is 128+64+32+1: any change to the item, its favourite field, its parental field, or
        // a full rebind.
        if ((dirtyFlags & 225) != 0) {
            if ((dirtyFlags & 193) != 0) {
                // safeUnbox turns a missing channel or null field into 0, so the icon falls back
                // to the off state; only a value of exactly 1 shows the on icon.
                boolean favourite = ViewDataBinding.safeUnbox(zChannel != null ? zChannel.getZFAVOURITE() : null) == 1;
                // Bits 256 and up record which branch each value took; of these only 16384 is read
                // back later.
                dirtyFlags |= favourite ? 131072 : 65536;
                int drawableRes = favourite ? R.drawable.moviedetail_info_favourite_on : R.drawable.moviedetail_info_favourite_off;
                favDrawable = getDrawableFromResource(this.ivFav, drawableRes);
            }
            if ((dirtyFlags & 161) != 0) {
                boolean parentalControl = ViewDataBinding.safeUnbox(zChannel != null ? zChannel.getZPARENTALCONTROL() : null) == 1;
                dirtyFlags |= parentalControl ? 512 : 256;
                int drawableRes = parentalControl ? R.drawable.moviedetail_info_parentalcontrol_on : R.drawable.moviedetail_info_parentalcontrol_off;
                parentalDrawable = getDrawableFromResource(this.ivParental, drawableRes);
            }
        }
        int progressVisibility = 0;
        int contentVisibility = 0;
        // 132 is 128+4. Visibility 0 shows a view and 8 hides it with no space: with showProgress
        // true the spinner shows and the scroll content is gone, and the reverse when false.
        if ((dirtyFlags & 132) != 0) {
            if (showProgress) {
                dirtyFlags |= 2048 | 8192;
            } else {
                dirtyFlags |= 1024 | 4096;
            }
            progressVisibility = showProgress ? 0 : 8;
            contentVisibility = showProgress ? 8 : 0;
        }
        String posterPath = null;
        String overview = null;
        String backdropPath = null;
        String genresDesc = null;
        Double voteAverage = null;
        // 136 is 128+8; a null record leaves all five values null and they are passed on as such.
        if ((dirtyFlags & 136) != 0) {
            if (zImdb != null) {
                posterPath = zImdb.ZPOSTER_PATH;
                overview = zImdb.getZOVERVIEW();
                backdropPath = zImdb.ZBACKDROP_PATH;
                genresDesc = zImdb.ZGENRES_DESC;
                voteAverage = zImdb.ZVOTE_AVERAGE;
            }
            voteAverageMissing = voteAverage == null;
            dirtyFlags |= voteAverageMissing ? 32768 : 16384;
        }
        // 146 is 128+16+2: a new series, a change to its date field, or a full rebind.
        long seriesFlags = dirtyFlags & 146;
        String startEndDate = null;
        String title = null;
        if (seriesFlags != 0) {
            // The title depends only on the series itself (144 is 128+16), not on date changes.
            if ((dirtyFlags & 144) != 0) {
                title = StringUtils.capitalize(zSeries != null ? zSeries.getName() : null);
            }
            ObservableField<String> startDateEndDate = zSeries != null ? zSeries.startDateEndDate : null;
            // Re-registers observation in slot 1 on the current series' date field, or clears it
            // when there is none, so a later set on that field raises bit 2.
            updateRegistration(1, startDateEndDate);
            startEndDate = startDateEndDate != null ? startDateEndDate.get() : null;
        }
        // For a rating of 7.5 this gives "7.5"; a missing rating never reaches this, since bit
        // 16384 is only set when the value is present.
        String voteAverageText = (dirtyFlags & 16384) != 0 ? String.valueOf(ViewDataBinding.safeUnbox(voteAverage)) : null;
        String ratingText = null;
        if ((dirtyFlags & 136) != 0) {
            // A missing rating shows an empty string rather than a number.
            ratingText = voteAverageMissing ? "" : voteAverageText;
        }
        if ((dirtyFlags & 136) != 0) {
            BindingHelper.setRating(this.circularProgressbar, voteAverage);
            BindingHelper.loadImage(this.ivBanner, backdropPath);
            BindingHelper.loadImage(this.ivLogo, posterPath);
            TextViewBindingAdapter.setText(this.mboundView6, ratingText);
            TextViewBindingAdapter.setText(this.tvDescription, overview);
            TextViewBindingAdapter.setText(this.tvType, genresDesc);
        }
        if ((dirtyFlags & 193) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.ivFav, favDrawable);
        }
        if ((dirtyFlags & 161) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.ivParental, parentalDrawable);
        }
        if ((dirtyFlags & 132) != 0) {
            this.mProgress.setVisibility(progressVisibility);
            this.mboundView1.setVisibility(contentVisibility);
            this.mboundView12.setVisibility(progressVisibility);
        }
        if (seriesFlags != 0) {
            TextViewBindingAdapter.setText(this.tvDate, startEndDate);
        }
        if ((dirtyFlags & 144) != 0) {
            TextViewBindingAdapter.setText(this.tvTitle, title);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the observed item and slot 1 the series date field; any other slot is reported
        // as unhandled.
        if (localFieldId != 0) {
            return localFieldId != 1 ? false : onChangeSeriesStartDateEndDate((ObservableField) object, fieldId);
        } else {
            return onChangeItem((ZChannel) object, fieldId);
        }
    }

    private boolean onChangeItem(ZChannel zChannel, int fieldId) {
        // _all means the whole item changed; specific field ids raise only the bit for that icon,
        // so a favourite toggle redraws just ivFav.
        if (fieldId == BR._all) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == BR.zPARENTALCONTROL) {
            synchronized (this) {
                this.mDirtyFlags |= 32;
            }
            return true;
        } else if (fieldId != BR.zFAVOURITE) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 64;
            }
            return true;
        }
    }

    private boolean onChangeSeriesStartDateEndDate(ObservableField<String> observableField, int fieldId) {
        // Only whole-field notifications count; a set on an ObservableField reports _all.
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    static {
        // These three ids get slots 14 to 16; the other slots, 0 to 13, are filled by mapBindings
        // from the layout's own binding tags.
        sViewsWithIds.put(R.id.ivClose, 14);
        sViewsWithIds.put(R.id.mDivider1, 15);
        sViewsWithIds.put(R.id.rvSeries, 16);
    }

    public BottomSheetDialogSeriesDetailsBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 17, sIncludes, sViewsWithIds));
    }

    private BottomSheetDialogSeriesDetailsBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] bindings) {
        super(dataBindingComponent, view, 2, (ProgressBar) bindings[7], (RoundedImageView) bindings[2], (ImageView) bindings[14], (ImageView) bindings[4], (RoundedImageView) bindings[5], (ImageView) bindings[3], (View) bindings[15], (ProgressBar) bindings[13], (RecyclerView) bindings[16], (TextView) bindings[9], (TextView) bindings[11], (TextView) bindings[8], (TextView) bindings[10]);
        // Clearing the tags removes the markers mapBindings used to find these views, leaving each
        // tag free for other code.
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
        this.mboundView12 = (View) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.tvDate.setTag(null);
        this.tvDescription.setTag(null);
        this.tvTitle.setTag(null);
        this.tvType.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 128;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.item == variableId) {
            setItem((ZChannel) variable);
        } else if (BR.showProgress == variableId) {
            // Expects a non-null Boolean, since it is unboxed directly.
            setShowProgress(((Boolean) variable).booleanValue());
        } else if (BR.itemImdb == variableId) {
            setItemImdb((ZImdb) variable);
        } else if (BR.series != variableId) {
            return false;
        } else {
            setSeries((ZSeries) variable);
        }
        return true;
    }

    @Override
    public void setItem(ZChannel zChannel) {
        // Moves observation to the new channel before storing it, so field notifications from the
        // previous item stop raising bits.
        updateRegistration(0, zChannel);
        this.mItem = zChannel;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    public void setShowProgress(boolean showProgress) {
        this.mShowProgress = showProgress;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(BR.showProgress);
        super.requestRebind();
    }

    @Override
    public void setItemImdb(ZImdb zImdb) {
        // The ZImdb record is not observed, so editing its fields in place redraws nothing until
        // the setter is called again.
        this.mItemImdb = zImdb;
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(BR.itemImdb);
        super.requestRebind();
    }

    @Override
    public void setSeries(ZSeries zSeries) {
        // Only the series' date field is observed, and that registration happens during
        // executeBindings, not here.
        this.mSeries = zSeries;
        synchronized (this) {
            this.mDirtyFlags |= 16;
        }
        notifyPropertyChanged(BR.series);
        super.requestRebind();
    }
}

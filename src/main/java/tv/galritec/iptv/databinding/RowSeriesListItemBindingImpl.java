/*
 * Binds one series-list row to a ZChannel: the title, overview, still image and episode details
 * come from item.imdb.ztv, and a text view plus a progress bar follow item.playedProgress. Setters
 * and observable-field callbacks only set bits in mDirtyFlags and request a rebind.
 * executeBindings later snapshots and clears those bits, then refreshes only the views whose
 * inputs changed. The item is observed in slot 0, so changes to its imdb or playedProgress
 * properties come back through onFieldChange and set the matching bits.
 */
package tv.galritec.iptv.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import tv.galritec.iptv.BR;
import tv.galritec.iptv.R;

public class RowSeriesListItemBindingImpl extends RowSeriesListItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only ivPlay needs a lookup by id; it lands at index 7 of the bindings array, which the
        // constructor passes as the second ImageView. The other indexes are filled from the
        // layout's binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivPlay, 7);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    /**
     * Views 3 and 5 have no public field: executeBindings drives view 3 from playedProgress and
     * view 5 from item.imdb.ztv.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView5;

    public RowSeriesListItemBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the row's 8 views, indexes 0 to 7, into one array and hands it to the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private RowSeriesListItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots; slot 0 later holds the item so that its
        // property changes can be observed.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            );
        // Tags are cleared once the views are captured. invalidateAll at the end schedules a first
        // full bind, so every view is set once even before any item is given.
        this.ivBanner.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.progress.setTag(null);
        this.tvDescription.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns the flags rather than ORing them, leaving only the all bit 0x8.
                // Every mask tested in executeBindings contains 0x8, so the next pass refreshes
                // every view.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means a rebind is due, including the all-ones starting value that
            // exists before invalidateAll replaces it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only the item id is accepted; any other id changes nothing and returns false. A value of
        // another type fails at the cast with ClassCastException.
        boolean variableSet = true;
        // 2: item
        if (BR.item == variableId) {
            setItem((tv.galritec.iptv.model.ZChannel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable tv.galritec.iptv.model.ZChannel Item) {
        // Moves the slot-0 observer from the previous item to this one before storing it, so
        // property changes on the old ZChannel stop marking this row dirty.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 is in both the 0xd and 0xb masks, so a new item refreshes the title, image,
            // details and progress views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable; any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((tv.galritec.iptv.model.ZChannel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(tv.galritec.iptv.model.ZChannel Item, int fieldId) {
        // _all shares bit 0x1 with replacing the item. imdb sets 0x2, which feeds the title,
        // overview, image and details. playedProgress sets 0x4, which feeds only the progress
        // views. Returning true signals that a rebind is needed.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.imdb) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.playedProgress) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reading and zeroing the flags under one lock means a change that arrives during this
        // pass sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        tv.galritec.iptv.model.ZChannel item = mItem;
        java.lang.String itemImdbZtvZSTILL_PATH = null;
        java.lang.String itemImdbZtvZOVERVIEW = null;
        java.lang.String episodeName = null;
        int progressVis = 0;
        tv.galritec.iptv.model.ZTV itemImdbGetZtv = null;
        java.lang.String itemZNAME = null;
        tv.galritec.iptv.model.ZImdb itemImdb = null;
        int itemPlayedProgress = 0;
        boolean progressPositive = false;
        boolean episodeNameNull = false;
        java.lang.String itemImdbZtvZNAME = null;

        // 0xd is item, playedProgress or all; 0xb is item, imdb or all. Example: if only
        // playedProgress changed, the snapshot is 0x4, so the progress branch runs and the imdb
        // branch and its views are skipped.
        if ((dirtyFlags & 0xfL) != 0) {

                if ((dirtyFlags & 0xdL) != 0) {

                        // A null item leaves progress at 0, which is not positive, so view 3
                        // becomes GONE; a progress of 35 gives VISIBLE.
                        if (item != null) {
                            // read item.playedProgress
                            itemPlayedProgress = item.getPlayedProgress();
                        }
                        // read item.playedProgress > 0
                        progressPositive = itemPlayedProgress > 0;
                    if((dirtyFlags & 0xdL) != 0) {
                        if(progressPositive) {
                                dirtyFlags |= 0x20L;
                        }
                        else {
                                dirtyFlags |= 0x10L;
                        }
                    }
                        progressVis = progressPositive ? android.view.View.VISIBLE : android.view.View.GONE;
                }
                if ((dirtyFlags & 0xbL) != 0) {

                        // Each link of item.imdb.ztv is null-checked. A break anywhere leaves the
                        // overview, still path and name null, and the title then falls back to the
                        // item's name.
                        if (item != null) {
                            // read item.imdb
                            itemImdb = item.getImdb();
                        }
                        if (itemImdb != null) {
                            // read item.imdb.ztv
                            itemImdbGetZtv = itemImdb.getZtv();
                        }


                        if (itemImdbGetZtv != null) {
                            // read item.imdb.ztv.ZOVERVIEW
                            itemImdbZtvZOVERVIEW = itemImdbGetZtv.getZOVERVIEW();
                            // read item.imdb.ztv.ZNAME
                            itemImdbZtvZNAME = itemImdbGetZtv.getZNAME();
                            // read item.imdb.ztv.ZSTILL_PATH
                            itemImdbZtvZSTILL_PATH = itemImdbGetZtv.ZSTILL_PATH;
                        }


                        // read item.imdb.ztv.ZNAME == null
                        episodeNameNull = (itemImdbZtvZNAME) == (null);
                    // Bit 0x80 marks a missing episode name; it is the only condition under which
                    // the item's own name is read below.
                    if((dirtyFlags & 0xbL) != 0) {
                        if(episodeNameNull) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                    }
                }
        }
        // Runs only when ztv.ZNAME is null. With a null item both names stay null and the title is
        // cleared.
        if ((dirtyFlags & 0x80L) != 0) {



                if (item != null) {
                    // read item.name
                    itemZNAME = item.getZNAME();
                }
        }


        // Example: ztv.ZNAME "Pilot" gives "Pilot"; a null ztv.ZNAME with item name "News" gives
        // "News".
        if ((dirtyFlags & 0xbL) != 0) {

                // read item.imdb.ztv.ZNAME == null ? item.name : item.imdb.ztv.ZNAME
                episodeName = ((episodeNameNull) ? (itemZNAME) : (itemImdbZtvZNAME));
        }
        if ((dirtyFlags & 0xbL) != 0) {

            // These four views change together on item or imdb changes. The ztv object itself,
            // possibly null, goes to setEpisodeDetails for view 5.
            tv.galritec.iptv.BindingHelper.loadImage(this.ivBanner, itemImdbZtvZSTILL_PATH);
            tv.galritec.iptv.BindingHelper.setEpisodeDetails(this.mboundView5, itemImdbGetZtv);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvDescription, itemImdbZtvZOVERVIEW);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, episodeName);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // One playedProgress value feeds view 3, whose visibility was decided above, and the
            // ProgressBar.
            this.mboundView3.setVisibility(progressVis);
            tv.galritec.iptv.BindingHelper.setProgress(this.mboundView3, itemPlayedProgress);
            tv.galritec.iptv.BindingHelper.setProgress(this.progress, itemPlayedProgress);
        }
    }


    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): item field 9
        flag 2 (0x4L): item field 11
        flag 3 (0x8L): all
        flag 4 (0x10L): item.playedProgress > 0 is false
        flag 5 (0x20L): item.playedProgress > 0 is true
        flag 6 (0x40L): item.imdb.ztv.ZNAME != null
        flag 7 (0x80L): item.imdb.ztv.ZNAME == null
    */
}

/*
 * Binds a ZChannel and an expand click listener to a season row. The listener goes onto the expand
 * icon, and the channel's ZImdb record is passed with the label view to BindingHelper.setSeason.
 * The channel is observed, so a change to its imdb property alone triggers a rebind that refreshes
 * only the label. Setters and change callbacks set bits in mDirtyFlags, and executeBindings
 * consumes them under the object lock.
 */
package tv.galritec.iptv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.galritec.iptv.BindingHelper;
import tv.galritec.iptv.BR;
import tv.galritec.iptv.R;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZImdb;

public class RowSeasonViewItemBindingImpl extends RowSeasonViewItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // rvSeries has an id but no binding expression, so it is found by id at slot 3 of the four
        // mapped views.
        sViewsWithIds.put(R.id.rvSeries, 3);
    }

    /**
     * Bits are 0x1 item, 0x2 onExpand, 0x4 the item's imdb property and 0x8 rebind everything.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mboundView0;

    public RowSeasonViewItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private RowSeasonViewItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (ImageView) bindings[2]
                , (RecyclerView) bindings[3]
                , (TextView) bindings[1]
        );
        this.ivExpand.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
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

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.item == variableId) {
            setItem((ZChannel) variable);
        } else if (BR.onExpand == variableId) {
            setOnExpand((View.OnClickListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(ZChannel Item) {
        // Observing the new channel as field 0 lets its imdb notifications reach onChangeItem.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    public void setOnExpand(View.OnClickListener OnExpand) {
        this.mOnExpand = OnExpand;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.onExpand);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((ZChannel) object, fieldId);
        }
        return false;
    }

    /**
     * _all marks the whole item and imdb marks only 0x4. Any other property returns false and
     * causes no rebind.
     */
    private boolean onChangeItem(ZChannel Item, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BR.imdb) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ZChannel Item = mItem;
        ZImdb ItemImdb = null;
        View.OnClickListener onExpand = mOnExpand;

        // 0xd is 0x8, 0x4 or 0x1. Example: when only the item's imdb property changes, the flags
        // are 0x4, so the record is read again and setSeason runs while the listener is left as it
        // was.
        if ((dirtyFlags & 0xdL) != 0) {

            // A null channel leaves ItemImdb null, which is still passed to setSeason.
            if (Item != null) {
                // read Item.imdb
                ItemImdb = Item.getImdb();
            }
        }

        // 0xa is 0x8 or 0x2, so the listener is reset only when it or everything changed; a null
        // listener is set as it is.
        if ((dirtyFlags & 0xaL) != 0) {
            this.ivExpand.setOnClickListener(onExpand);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            BindingHelper.setSeason(this.tvList, ItemImdb);
        }
    }
}

/*
 * Declares the binding contract for a season row layout. The expand icon, the series list and the
 * list label are exposed as public final fields. A ZChannel item and an expand click listener are
 * bindable variables whose abstract setters a subclass implements. Static inflate and bind helpers
 * resolve row_season_view_item through ViewDataBinding and cast the result.
 */
package tv.galritec.iptv.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.galritec.iptv.R;
import tv.galritec.iptv.model.ZChannel;

public abstract class RowSeasonViewItemBinding extends ViewDataBinding {

    public final ImageView ivExpand;
    public final RecyclerView rvSeries;
    public final TextView tvList;
    /**
     * These are the backing fields read by the getters; only the subclass setters assign them and
     * schedule the views to catch up.
     */
    @Bindable
    protected ZChannel mItem;
    @Bindable
    protected View.OnClickListener mOnExpand;

    /**
     * The three views arrive already found in the inflated row, and _localFieldCount is the number
     * of observable variables the subclass registers.
     */
    protected RowSeasonViewItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivExpand, RecyclerView rvSeries, TextView tvList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivExpand = ivExpand;
        this.rvSeries = rvSeries;
        this.tvList = tvList;
    }

    public ZChannel getItem() {
        return mItem;
    }

    /**
     * Supply item in the declarative layout
     */
    public abstract void setItem(ZChannel item);

    public View.OnClickListener getOnExpand() {
        return mOnExpand;
    }

    /**
     * Supply onExpand in the declarative layout
     */
    public abstract void setOnExpand(View.OnClickListener onExpand);

    /**
     * Uses the default component. In a RecyclerView adapter, attachToRoot is normally false
     * because the list attaches rows itself.
     */
    public static RowSeasonViewItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RowSeasonViewItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (RowSeasonViewItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.row_season_view_item, root, attachToRoot, component);
    }

    public static RowSeasonViewItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RowSeasonViewItemBinding inflate(LayoutInflater inflater, Object component) {
        return (RowSeasonViewItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.row_season_view_item, null, false, component);
    }

    /**
     * Binds an already inflated row view without inflating again.
     */
    public static RowSeasonViewItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RowSeasonViewItemBinding bind(View view, Object component) {
        return (RowSeasonViewItemBinding) bind(component, view, R.layout.row_season_view_item);
    }
}

/*
 * Recycler adapter in which every row is one inflated data binding. onCreateViewHolder inflates
 * layoutId, and onBindViewHolder fills a row in three steps. It stores getItemForPosition under
 * getBindingVariableID, then runs the subclass's setView, then flushes the bindings.
 */
package tv.galritec.iptv.listViewAdapters;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * One data-binding layout for every row. Subclasses give the items, the binding variable the item
 * goes into, and any extra set-up of a bound row.
 */
public abstract class BindingRecyclerAdapter<T, B extends ViewDataBinding> extends RecyclerView.Adapter<BindingRecyclerAdapter.BindingHolder<B>> {

    private final int layoutId;

    public BindingRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public abstract T getItemForPosition(int position);

    public abstract void setView(B binding, int position);

    public abstract int getBindingVariableID();

    @Override
    public BindingHolder<B> onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row to the parent itself.
        B binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, false);
        return new BindingHolder<>(binding);
    }

    @Override
    public void onBindViewHolder(BindingHolder<B> holder, int position) {
        holder.binding.setVariable(getBindingVariableID(), getItemForPosition(position));
        // setView runs after the item is set, so it can read or override what the layout bound.
        setView(holder.binding, position);
        // Applies the new values now instead of on the next frame. A recycled row is then never
        // measured or drawn with the previous item's content.
        holder.binding.executePendingBindings();
    }

    public static class BindingHolder<V extends ViewDataBinding> extends RecyclerView.ViewHolder {
        /**
         * The binding of the row view; rebinding a recycled row only sets a new variable on it.
         */
        final V binding;

        BindingHolder(V binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}

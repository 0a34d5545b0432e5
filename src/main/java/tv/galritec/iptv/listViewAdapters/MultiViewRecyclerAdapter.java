/*
 * Generic RecyclerView adapter that uses each item's layout resource id as its view type.
 * getItemViewType returns layoutId, and onCreateViewHolder inflates that id and binds it through
 * data binding. onBindViewHolder then hands the item, its binding and its position to the
 * subclass's onBind. The list is held by reference, so changes made to it elsewhere appear after a
 * notify call.
 */
package tv.galritec.iptv.listViewAdapters;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class MultiViewRecyclerAdapter<T extends WidgetsViewModel> extends RecyclerView.Adapter<MultiViewRecyclerAdapter.ViewHolder> {

    private List<? extends T> list;

    public MultiViewRecyclerAdapter(List<? extends T> list) {
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // With the layout id as the view type, items sharing a layout share recycled holders, and
        // onCreateViewHolder can inflate viewType directly.
        return list.get(position).layoutId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewDataBinding binding = DataBindingUtil.bind(inflater.inflate(viewType, parent, false));
        return new ViewHolder<>(binding);
    }

    @Override
    public void onBindViewHolder(MultiViewRecyclerAdapter.ViewHolder holder, int position) {
        onBind(list.get(position), holder.binding, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public T getItemForPosition(int position) {
        // Returns null for a position past the end, such as position 5 on a 5-item list; a
        // negative position still goes to list.get.
        return (list.size() > position) ? list.get(position) : null;
    }

    public List<? extends T> getList() {
        return list;
    }

    /**
     * binder is the binding for the layout that itemData.layoutId() named.
     */
    public abstract void onBind(T itemData, ViewDataBinding binder, int position);

    /**
     * Keeps the binding so onBindViewHolder can pass it on without looking up views again.
     */
    static class ViewHolder<V extends ViewDataBinding> extends RecyclerView.ViewHolder {
        private V binding;

        ViewHolder(V binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}

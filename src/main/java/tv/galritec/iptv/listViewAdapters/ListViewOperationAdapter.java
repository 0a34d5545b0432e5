/*
 * Binds OperationListItem entries to list rows that together fill the parent's height. Each row is
 * inflated once and its child views are reused through a ViewHolder kept in the row's tag. Rows
 * are shaded by even or odd position, and the parent's current height is split among all rows.
 */
package tv.galritec.iptv.listViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.List;

import tv.galritec.iptv.R;

public class ListViewOperationAdapter extends ArrayAdapter<OperationListItem> {
    public ListViewOperationAdapter(Context context, List<OperationListItem> items) {
        // The same layout id is inflated in getView; ArrayAdapter keeps the items list, so
        // getCount and getItem read it directly.
        super(context, R.layout.operation_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;

        // Only a fresh row is inflated, looked up and given the typeface; a recycled convertView
        // already carries its ViewHolder in its tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.operation_list_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.ivIcon = view.findViewById(R.id.ivIcon);
            viewHolder.tvTitle = view.findViewById(R.id.tvTitle);
            viewHolder.tvDescription = view.findViewById(R.id.tvDescription);

            view.setTag(viewHolder);

            TypefaceHelper.typeface(view);
        } else {
            view = convertView;

            viewHolder = (ViewHolder) view.getTag();
        }

        // Bound on every call, since a recycled row may come from another position.
        OperationListItem item = getItem(position);

        viewHolder.ivIcon.setImageDrawable(item.icon);
        viewHolder.tvTitle.setText(item.title);
        viewHolder.tvDescription.setText(item.description);

        // Colour is set on every bind because a recycled row may change from an even to an odd
        // position.
        if (position % 2 == 0) {
            view.setBackgroundColor(getContext().getResources().getColor(R.color.alternate_item_even));
        } else {
            view.setBackgroundColor(getContext().getResources().getColor(R.color.alternate_item_odd));
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // All rows but the last get the integer share of the parent's height, and the last row
        // takes the rest so the rows add up to the full height: a 1000-pixel parent with 3 items
        // gives rows of 333, 333 and 334.
        if (getCount() - 1 > position) {
            params.height = parent.getHeight() / getCount();
        } else {
            params.height = parent.getHeight() - ((parent.getHeight() / getCount()) * (getCount() - 1));
        }
        view.setLayoutParams(params);
        view.requestLayout();

        return view;
    }


    /**
     * Caches the three child views so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        ImageView ivIcon;

        TextView tvTitle;

        TextView tvDescription;
    }
}

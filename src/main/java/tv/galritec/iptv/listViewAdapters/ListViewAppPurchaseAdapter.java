/*
 * ArrayAdapter that draws AppPurchaseListItem rows from the apppurchase_list_item layout. It uses
 * the view-holder pattern: a new row looks up its views once and keeps them in its tag, and a
 * recycled row reads them back. Every row, new or recycled, gets the item's icon and title, its
 * spannable as the description, and an alternating background.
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

public class ListViewAppPurchaseAdapter extends ArrayAdapter<AppPurchaseListItem> {
	public ListViewAppPurchaseAdapter(Context context, List<AppPurchaseListItem> items) {
		super(context, R.layout.apppurchase_list_item, items);
	}
	/**
	 * Cached in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvDescription;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppPurchaseListItem listItem = getItem(position);
		final ViewHolder viewHolder;

		if(convertView==null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.apppurchase_list_item, parent, false);
			viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
			convertView.setTag(viewHolder);
			// Fonts are applied only on inflation, since a recycled row keeps the typeface it got
			// then.
			TypefaceHelper.typeface(convertView);
		}else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// recycled rows need their alternating colour reapplied
		if (position % 2 == 0) {
			// Even positions (0, 2, ...) take the even colour, odd positions the odd one.
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.alternate_item_even));
		}else{
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.alternate_item_odd));
		}

		viewHolder.ivIcon.setImageDrawable(listItem.icon);
		viewHolder.tvTitle.setText(listItem.title);
		// The text shown is the spannable set through setSpannable, not the plain description
		// string.
		viewHolder.tvDescription.setText(listItem.getSpannable());

		return convertView;
	}


}

/*
 * ArrayAdapter that draws BouquetFilterListItem rows from the bouquet_list_item layout. Each row
 * shows the name and a channel count. It uses the view-holder pattern: views are found once on
 * inflation, kept in the row's tag, and read back when a row is recycled.
 */
package tv.galritec.iptv.listViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.List;

import tv.galritec.iptv.R;

public class ListViewBouquetFilterAdapter extends ArrayAdapter<BouquetFilterListItem> {
	public ListViewBouquetFilterAdapter(Context context, List<BouquetFilterListItem> items) {
		super(context, R.layout.bouquet_list_item, items);
	}
	/**
	 * Kept in the row's tag so recycled rows reuse the found views.
	 */
	private static class ViewHolder {
		TextView name;
		TextView num;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		final BouquetFilterListItem listItem = getItem(position);
		final ViewHolder viewHolder;

		if(convertView==null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.bouquet_list_item, parent, false);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.num = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(viewHolder);
			TypefaceHelper.typeface(convertView);
		}else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(listItem.name);
		// A count of -1 means none is shown. A count of 1 uses the singular CHANNEL string, and
		// any other count such as 0 or 5 uses CHANNELS: "5 " plus the plural.
		if(listItem.channelNum != -1) {
			viewHolder.num.setText(String.valueOf(listItem.channelNum) + " " + ((listItem.channelNum == 1) ? getContext().getString(R.string.CHANNEL) : getContext().getString(R.string.CHANNELS)));
		}
		else
			viewHolder.num.setText("");
		return convertView;
	}
}

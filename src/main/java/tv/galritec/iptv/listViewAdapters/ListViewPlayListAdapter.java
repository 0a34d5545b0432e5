/*
 * Shows playlists as rows with a type icon, a name, the last refresh date and URL, and a channel
 * count, and filters them by a name or URL prefix. allItems holds the full list and filteredList
 * the rows shown. getCount, getItem and getView read filteredList. FilterItem searches a copy of
 * allItems on a worker thread, and publishResults then replaces filteredList. remove deletes from
 * both lists under the adapter's lock.
 */
package tv.galritec.iptv.listViewAdapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.galritec.iptv.R;
import tv.galritec.iptv.helper.CachedResources;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.model.ZPlayList;

public class ListViewPlayListAdapter
        extends ArrayAdapter<ZPlayList>
        implements Filterable {
    /**
     * One slot per PLAYLIST_TYPE ordinal, filled in the constructor.
     */
    Drawable icons[] = new Drawable[4];
    /**
     * Created on first getFilter call and reused, so one Filter instance serves every filtering
     * request.
     */
    FilterItem filterItem = null;
    /**
     * Rows actually shown. After setItem, or a filter with an empty constraint, this is the same
     * list object as allItems, so a change to one appears in the other.
     */
    List<ZPlayList> filteredList = null;
    /**
     * Full, unfiltered list that performFiltering searches.
     */
    List<ZPlayList> allItems = null;
    /**
     * When true, getView shows each row's drag handle.
     */
    boolean dragOn = false;

    public ListViewPlayListAdapter(
            final Context context,
            final List<ZPlayList> playListArrayList) {
        // The superclass also receives the list, but getCount and getItem are overridden to read
        // filteredList, so rows are drawn from that list instead.
        super(context, R.layout.playlist_list_item, playListArrayList);
        // This must run before any getCount call, since getCount dereferences filteredList.
        setItem(playListArrayList);
        icons[ZPlayList.PLAYLIST_TYPE.AUTO.ordinal()] = CachedResources.instance().getDrawable(R.drawable.add_channels_60_auto_m3u);
        icons[ZPlayList.PLAYLIST_TYPE.MANUAL.ordinal()] = CachedResources.instance().getDrawable(R.drawable.add_channels_60_manual_m3u);
        icons[ZPlayList.PLAYLIST_TYPE.XSTREAM.ordinal()] = CachedResources.instance().getDrawable(R.drawable.add_channels_60_xtream_codes);
        icons[ZPlayList.PLAYLIST_TYPE.COPYPASTE.ordinal()] = CachedResources.instance().getDrawable(R.drawable.add_channels_60_paste_m3u);
        // Builds filterItem now so that later getFilter calls return the same instance.
        getFilter();
    }

    @Override
    public View getView(
            int position,
            View convertView,
            final ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (null == convertView) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(
                            R.layout.playlist_list_item,
                            parent,
                            false);

            viewHolder = new ViewHolder();

            viewHolder.ivIcon = convertView.findViewById(R.id.ivIcon);
            viewHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
            viewHolder.tvDescription = convertView.findViewById(R.id.tvDescription);
            viewHolder.badgeCount = convertView.findViewById(R.id.badgeCount);
            viewHolder.slideDrag = convertView.findViewById(R.id.slideDrag);
            viewHolder.theDrag = convertView.findViewById(R.id.theDrag);

            // A long press on the handle is forwarded to the parent's performLongClick, so the
            // list's own long-click handling starts from the handle.
            viewHolder.theDrag.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return parent.performLongClick();
                }
            });

            TypefaceHelper.typeface(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind because a recycled row may change parity.
        if (0 == position % 2) {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.alternate_item_even));
        } else {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.alternate_item_odd));
        }

        ZPlayList playListModel = getItem(position);

        // The AUTO icon is the fallback for a ZTYPE outside 0 to 3; for example, ZTYPE 7 or -1
        // shows the AUTO icon.
        Drawable drawable = icons[ZPlayList.PLAYLIST_TYPE.AUTO.ordinal()];
        if ((playListModel.ZTYPE >= 0) && (playListModel.ZTYPE < icons.length)) {
            drawable = icons[playListModel.ZTYPE];
        }

        viewHolder.ivIcon.setImageDrawable(drawable);

        viewHolder.tvTitle.setText(playListModel.ZNAME);

        // With a refresh time, the description reads: label, space, the date in orange, a gray " |
        // ", then the URL. Date.setTime treats ZREFRESH_TIME as milliseconds since the epoch.
        if (null != playListModel.ZREFRESH_TIME) {
            // With no pattern given, the date uses the default pattern for the default locale.
            SimpleDateFormat formatter = new SimpleDateFormat();
            Date date = new Date();
            date.setTime(playListModel.ZREFRESH_TIME);

            Spannable lastUpdateLabel = TypefaceHelper.typeface(Utility.getString(R.string.PLAYLIST_LAST_UPDATE));
            Spannable refreshDate = TypefaceHelper.typeface(formatter.format(date));
            refreshDate.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.appcolor_orange)), 0, refreshDate.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            Spannable separator = TypefaceHelper.typeface(" | ");
            separator.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.appcolor_gray)), 0, separator.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            Spannable url = TypefaceHelper.typeface(playListModel.ZURL);
            viewHolder.tvDescription.setText(TextUtils.concat(lastUpdateLabel, " ", refreshDate, separator, url));
            // Selecting the TextView is what lets a marquee ellipsize scroll the line, if the
            // layout sets one.
            viewHolder.tvDescription.setSelected(true);
        } else {
            // A recycled row would otherwise keep another playlist's date and URL.
            viewHolder.tvDescription.setText("");
        }

        // Computed on each bind, once for every row as it is drawn.
        viewHolder.badgeCount.setText(String.valueOf(PlaylistManager.getChannelCount(getContext(), playListModel)));

        if (true == dragOn) {
            viewHolder.slideDrag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.slideDrag.setVisibility(View.GONE);
        }

        // The position is rewritten on every bind because rows are recycled; code holding the
        // handle view can map it back to its row.
        viewHolder.theDrag.setTag(position);

        return convertView;
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread.
     */
    private class FilterItem extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Log.d("performFiltering", "begin");
            FilterResults filterResults = new FilterResults();
            // A non-empty constraint keeps items whose name or URL starts with it, ignoring case;
            // for example, "sp" keeps a playlist named "Sports HD".
            if (constraint != null && constraint.length() != 0) {
                List<ZPlayList> filterList = new ArrayList<>();
                List<ZPlayList> items;
                // Copied under the lock that remove() holds, so a removal on the UI thread does
                // not change the list while this worker reads it.
                synchronized (ListViewPlayListAdapter.this) {
                    items = new ArrayList<>(allItems);
                }
                for (ZPlayList item : items) {
                    if (item.ZNAME.toUpperCase().startsWith(constraint.toString().toUpperCase()) ||
                            item.ZURL.toUpperCase().startsWith(constraint.toString().toUpperCase()))
                        filterList.add(item);
                }

                filterResults.count = filterList.size();
                filterResults.values = filterList;
                Log.d("performFiltering", String.valueOf(filterList.size()));
            } else {
                // An empty or null constraint returns allItems itself, not a copy, so
                // publishResults makes filteredList the same object as allItems again.
                filterResults.count = allItems.size();
                filterResults.values = allItems;
                Log.d("performNoFiltering", String.valueOf(filterResults.count));
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.d("publishResults", "notifyDataSetChanged");
            Log.d("publishResults", String.valueOf(results.count));
            // values is the List<ZPlayList> that performFiltering stored, which is why this cast
            // holds.
            filteredList = (List<ZPlayList>) results.values;
            notifyDataSetChanged();
        }
    }


    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        ImageView ivIcon;

        TextView tvTitle;

        TextView tvDescription;

        TextView badgeCount;

        View slideDrag;

        ImageView theDrag;
    }

    @Override
    public Filter getFilter() {
        if (filterItem == null) {
            filterItem = new FilterItem();
        }
        return filterItem;
    }


    public int getCount() {
        // Counts only the filtered rows, so the list shows only matching playlists.
        return filteredList.size();
    }

    /**
     * Removes by position in filteredList, then removes from allItems the first entry with the
     * same non-null Z_PK, so the row stays gone after the next filter. Items with a null Z_PK
     * never match. The lock is shared with the copy made in performFiltering.
     */
    public synchronized void remove(int i) {
        ZPlayList playList = filteredList.remove(i);
        int index = 0;
        for (ZPlayList item : allItems) {
            if (
                    (null != item.Z_PK) &&
                            (null != playList.Z_PK) &&
                            (item.Z_PK.equals(playList.Z_PK))) {
                // The break right after the removal ends the for-each before its iterator is used
                // again, which would otherwise throw ConcurrentModificationException.
                allItems.remove(index);
                break;
            }
            index++;
        }
        notifyDataSetChanged();
    }

    public ZPlayList getItem(int i) {
        // Positions index filteredList, matching getCount.
        return filteredList.get(i);
    }

    /**
     * Returns the new value; rows change only when they are next bound, since nothing here calls
     * notifyDataSetChanged.
     */
    public boolean setDragOn(boolean dragOn) {
        this.dragOn = dragOn;
        return this.dragOn;
    }

    /**
     * Both lists point at the given list, so it is shown unfiltered; nothing here notifies the
     * view.
     */
    public void setItem(List<ZPlayList> list) {
        this.allItems = list;
        filteredList = list;
    }
}

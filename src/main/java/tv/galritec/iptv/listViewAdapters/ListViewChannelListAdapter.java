/*
 * Backs a ListView of ZChannel items (bouquet header rows, live channels, series and movies) and
 * shows a filtered view of a full list. allItems holds every item and filteredList the visible
 * subset. getCount and getItem read only filteredList, which the three filters replace through
 * publishResults. The name, favourite-star and bouquet filters each store their input in shared
 * static fields and then run one common routine, so every result reflects the latest value of all
 * three. getView binds channel rows with icons, EPG text and favourite state, and also drives the
 * fragment's sticky bouquet header from the scroll direction.
 */
package tv.galritec.iptv.listViewAdapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zbra.androidlinq.Linq;
import br.com.zbra.androidlinq.delegate.Predicate;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import tv.galritec.iptv.BindingHelper;
import tv.galritec.iptv.R;
import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.helper.BitmapWorkerTask;
import tv.galritec.iptv.helper.CachedResources;
import tv.galritec.iptv.helper.EpgManager;
import tv.galritec.iptv.helper.ImdbManager;
import tv.galritec.iptv.helper.OnFilterData;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZEpg;

/**
 * getCount and getItem are overridden so the adapter shows filteredList rather than the list it
 * hands to ArrayAdapter.
 */
public class ListViewChannelListAdapter extends ArrayAdapter<ZChannel> implements Filterable {

    /**
     * Set only through setChannelListFragment, not by the constructor; getView calls it to update
     * the sticky header, so it must be set before rows are bound.
     */
    ChannelListFragment clf;
    /**
     * Receives the channel rows, without headers, after every filter run; the constructor sets it
     * to the fragment.
     */
    private OnFilterData onFilterData = null;
    /**
     * Each filter is created on first request and then reused, so repeated calls return the same
     * Filter instance.
     */
    FilterItem filterItem =null;
    StartFilterItem starFilter =null;
    BouquetFilterItem bouquetFilter =null;

    /**
     * Clears the static filter values first, because every adapter instance shares them and a
     * previous list's filter would otherwise carry into this one. It then points both lists at
     * items, creates the name filter, caches the two star drawables, reads the EPG billing flag
     * once for the adapter's lifetime, and decodes the default icon with 59 by 59 as the sampling
     * target.
     */
    public ListViewChannelListAdapter(ChannelListFragment fragment, List<ZChannel> items) {
        super(fragment.getActivity(), R.layout.new_channel_list_item, items);
        FilterValue.hasStar = false;
        FilterValue.bouquet = "";
        FilterValue.channelName="";
        setItem(items);
        getFilter();
        onFilterData = fragment;
        activity = fragment.getActivity();
        star_o = CachedResources.instance().getDrawable(R.drawable.header_button_29_favourite_off);
        star = CachedResources.instance().getDrawable(R.drawable.header_button_29_favourite_on);
        hasEpgBilled = MyBillingInfo.instance(activity).hasEpg(activity);

        defaultChannelIcon = BitmapWorkerTask.decodeSampledBitmapFromResource(this.getContext().getResources(), R.drawable.pic_1_0_1_0_0_0_0_0_0_0, 59, 59);    }

    public void setChannelListFragment(ChannelListFragment clf) {
        this.clf = clf;
    }

    /**
     * allItems is the unfiltered source and filteredList is what the list shows; they are the same
     * object after setItem or when no filter is active.
     */
    List<ZChannel> allItems = null;
    List<ZChannel> filteredList = null;

    /**
     * Removes the visible item at position, then the first entry of allItems with an equal
     * non-null Z_PK, so later filter runs do not bring it back. An item whose Z_PK is null is
     * matched in neither case and stays in allItems. The loop breaks straight after removing, so
     * the for-each iterator is not advanced over the changed list.
     */
    public void remove(int position) {
        ZChannel zChannel = filteredList.remove(position);
        int i = 0;
        for(ZChannel z : allItems){
            if ( z.Z_PK!=null && zChannel.Z_PK!=null && z.Z_PK.equals(zChannel.Z_PK) ) {
                allItems.remove(i);
                break;
            }
            i++;
        }
        notifyDataSetChanged();
    }



    /**
     * Builds the type from the item's traits, so a recycled row is only handed back for an item of
     * the same kind. getView relies on this when it reuses a convertView's holder, since header
     * rows and channel rows use different layouts. Both isMovie and canBeMovie add the same
     * isMovie mode.
     */
    @Override
    public int getItemViewType(int position) {
        ChannelListItemViewType useCase = new ChannelListItemViewType();
        ZChannel current = this.getItem(position);

        if (current.isBouquet()) {
            useCase.addMode(ChannelListItemViewType.hasBouquet);
        }
        if (current.ZPARENTALCONTROL != null && current.ZPARENTALCONTROL == 1) {
            useCase.addMode(ChannelListItemViewType.hasParentalControl);
        }
        if (current.hasEpg()) {
            useCase.addMode(ChannelListItemViewType.hasEpg);
        }
        if (current.isMovie()) {
            useCase.addMode(ChannelListItemViewType.isMovie);
        }
        if (current.canBeMovie()) {
            useCase.addMode(ChannelListItemViewType.isMovie);
        }
        return useCase.getType();
    }



    /**
     * Android requires every value returned by getItemViewType to lie from zero up to one less
     * than this count.
     */
    @Override
    public int getViewTypeCount() {
        return 32;
    }

    /**
     * On first use, inflates either the channel layout or the bouquet header layout and stores a
     * ViewHolder in the row's tag. Header holders fill only tvTitle, so every other holder field
     * is null for them. Each call also advances the sticky header logic and records lastPosition.
     * Any exception is printed and the row is returned as it stands.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View row = convertView;
        ViewHolder vh;
        try {
            final ZChannel current = getItem(position);
            // Taken once, so the EPG lookup further down uses a single instant for this row.
            final long time = new Date().getTime();
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                if (!current.isBouquet()) {
                    row = inflater.inflate(R.layout.new_channel_list_item, parent, false);
                    vh = new ViewHolder();
                    vh.ivIcon = (ImageView) row.findViewById(R.id.ivIcon);
                    vh.tvTitle = (TextView) row.findViewById(R.id.tvTitle);
                    vh.tvDescription = (TextView) row.findViewById(R.id.tvDescription);
                    vh.fav = (ImageView) row.findViewById(R.id.myFav);
                    vh.theDrag = (ImageView) row.findViewById(R.id.theDrag);
                    vh.parentalControlOn = (ImageView) row.findViewById(R.id.parentalControlOn);
                    vh.progressBarEpg = (ProgressBar) row.findViewById(R.id.progressBarEpg);
                    // The position is read from the star's tag at click time rather than captured
                    // here, because the row is recycled and the tag is reset on every bind. The
                    // icon flips at once based on the current ZFAVOURITE, and the list's
                    // item-click listener receives that value as the id.
                    vh.fav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final int position = (Integer) v.getTag();
                            ZChannel channel = getItem(position);
                            if (channel.ZFAVOURITE == 1) {
                                ((ImageView) v).setImageDrawable(star_o);
                            } else {
                                ((ImageView) v).setImageDrawable(star);
                            }
                            ((ListView) parent).performItemClick(v, position, channel.ZFAVOURITE);
                        }
                    });

                    vh.theDrag.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Passes the handle, whose tag holds the position, to the list's item
                            // long-click listener, as the star does for item clicks.
                            ListView list = (ListView) parent;
                            return list.getOnItemLongClickListener().onItemLongClick(list, v, (Integer) v.getTag(), 0);
                        }
                    });

               } else {
                    vh = new ViewHolder();
                    row = inflater.inflate(R.layout.channel_list_item_header, parent, false);
                    vh.tvTitle = (TextView) row.findViewById(R.id.tvTitle);

                }
                // TypefaceHelper runs only on newly inflated rows; reused rows already carry the
                // typeface.
                row.setTag(vh);
                TypefaceHelper.typeface(row);
            } else {
                vh = (ViewHolder) convertView.getTag();
                row = convertView;
            }
            // Null for header rows, which have no description view. For channel rows the tag
            // starts as the category and is replaced by "EPG" once a programme is shown.
            if (vh.tvDescription != null) {
                vh.tvDescription.setTag(current.getCategory());
            }
            if( current.isBouquet()){
                vh.tvTitle.setText(current.ZNAME);
            }
            else {
                // The alternating colours depend on the filtered position, so a row changes colour
                // when a filter moves it.
                if (position % 2 == 0) {
                    row.setBackgroundColor(getContext().getResources().getColor(R.color.alternate_item_even));
                } else {
                    row.setBackgroundColor(getContext().getResources().getColor(R.color.alternate_item_odd));
                }
                // Cleared first so a recycled row does not keep the previous item's genre or
                // programme.
                vh.tvDescription.setText("");

                try {

                    // Movies load a poster only when posterPath is non-empty. canBeMovie items and
                    // category 1 or 2 items fetch poster and genre through ImdbManager, with the
                    // item stored under TAG_ONLINE_ID on the icon. Other items get a logo URL
                    // built from ZLOGOURL.
                    if (current.isMovie()) {
                        vh.ivIcon.setImageBitmap(defaultChannelIcon);
                        if( current.posterPath!=null && current.posterPath.length()>0)
                            ImdbManager.loadPoster(getContext(), current.posterPath, vh.ivIcon, R.drawable.pic_1_0_1_0_0_0_0_0_0_0);

                        if( current.genreDesc!=null && current.genreDesc.length()>0)
                            vh.tvDescription.setText(current.genreDesc);
                    } else if (current.canBeMovie()) {
                        vh.ivIcon.setImageBitmap(defaultChannelIcon);
                        vh.ivIcon.setTag(R.id.TAG_ONLINE_ID, current);
                        ImdbManager.instance().loadPosterAndGenre(getContext(), current, R.drawable.pic_1_0_1_0_0_0_0_0_0_0,vh.ivIcon, vh.tvDescription);
                    } else {
                        if (current.getCategory() == 2 || current.getCategory() == 1) {
                            vh.ivIcon.setTag(R.id.TAG_ONLINE_ID, current);
                            ImdbManager.instance().loadPosterAndGenre(getContext(), current, R.drawable.pic_1_0_1_0_0_0_0_0_0_0, vh.ivIcon, vh.tvDescription);
                        } else {
                            BindingHelper.setChannelImage(vh.ivIcon, activity.getString(R.string.img_url_for_live_stream, current.ZLOGOURL));
                        }

                        // When EPG is billed, a cached match found by ZNAME, or by ZCHANNELID if
                        // the name is null, marks the channel as having EPG and replaces its
                        // ZCHANNELID with the cached id. This writes to the model item itself, so
                        // the change persists across later binds and filters.
                        if (hasEpgBilled) {
                            if (current.ZNAME != null || current.ZCHANNELID != null) {
                                String channelId = EpgManager.getLoadedChannelFromCache(current.ZNAME != null ? current.ZNAME : current.ZCHANNELID);
                                if (channelId != null) {
                                    current.setHasEpg(true);
                                    current.ZCHANNELID = channelId;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                vh.tvTitle.setText(current.ZNAME);


                // With a channel id, the current programme is looked up. Without a programme, the
                // description shows a searching notice while EpgManager is still checking the
                // name, or the id itself otherwise.
                if ( current.ZCHANNELID != null && current.ZCHANNELID.length() > 0) {
                    ZEpg epg = null;
                    if (hasEpgBilled && current.hasEpg()) {
                        epg = EpgManager.findNow(activity, current.ZCHANNELID, time);
                    }
                    if (epg == null) {
                        if (EpgManager.isCheckingChannel(current.ZNAME)) {
                            vh.tvDescription.setText("Epg Searching...");
                        } else {
                            vh.tvDescription.setText(current.ZCHANNELID);
                        }
                    } else {
                        Date startDate = new Date();
                        startDate.setTime(epg.ZSTART);
                        // Whole minutes since the programme started, rounded down by integer
                        // division.
                        long minutes = (new Date().getTime() - startDate.getTime()) / (1000 * 60);


                        SpannableString startfrom = TypefaceHelper.typeface(Utility.getString(R.string.STARTED_FROM));
                        Spannable dateString = TypefaceHelper.typeface(String.valueOf(minutes) + " min");
                        dateString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.appcolor_orange)), 0, dateString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        Spannable description = TypefaceHelper.typeface(epg.ZTITLE);
                        description.setSpan(new ForegroundColorSpan(Color.WHITE), 0, description.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        CharSequence overAllSequence = TextUtils.concat(startfrom, " ", dateString, " ", description);
                        vh.tvDescription.setText(overAllSequence);
                        vh.tvDescription.setTag("EPG");
                        // Elapsed time as a percentage of the programme's length. For example, 30
                        // minutes into a 60 minute programme gives 30*60*1000*100 / 3,600,000 =
                        // 50. The bar is updated but left invisible.
                        long percent = (minutes * 60l * 1000l * 100l) / (epg.ZSTOP - epg.ZSTART);
                        vh.progressBarEpg.setProgress(Math.round(percent));
                        vh.progressBarEpg.setVisibility(View.INVISIBLE);
                    }
                } else if (EpgManager.isCheckingChannel(current.ZCHANNELID)) {
                    vh.tvDescription.setText("Epg Searching...");
                }


                // ZFAVOURITE is checked for null before unboxing, and only the value 1 counts as a
                // favourite.
                if (current.ZFAVOURITE != null && current.ZFAVOURITE == 1) {
                    vh.fav.setImageDrawable(star);
                } else {
                    vh.fav.setImageDrawable(star_o);
                }
                vh.fav.setColorFilter(getContext().getResources().getColor(R.color.appcolor_blue));
                // Both tags hold the current position for the click and long-click listeners
                // above.
                vh.fav.setTag(position);

                // dragOn is read on each bind, so setDragOn changes the visible rows only after
                // they are bound again.
                if (dragOn) {
                    vh.theDrag.setVisibility(View.VISIBLE);
                } else {
                    vh.theDrag.setVisibility(View.GONE);
                }
                vh.theDrag.setTag(position);

                if (current.ZPARENTALCONTROL != null && current.ZPARENTALCONTROL == 1) {
                    vh.parentalControlOn.setVisibility(View.VISIBLE);
                    vh.parentalControlOn.setTag("PARENTAL_CONTROL");
                } else {
                    vh.parentalControlOn.setVisibility(View.GONE);
                }

                vh.tvDescription.setSelected(true);

            }

            // Keep the sticky bouquet header in sync with the scroll direction
            int p = ((ListView) parent).getFirstVisiblePosition();
            // When the row just above the first visible one is a bouquet header, a forward bind
            // (position above lastPosition) makes its name the header and pushes it. Otherwise the
            // top name is popped and the one below it is shown again. Popping or peeking an empty
            // stack throws, and that exception is ignored, so the header stays as it was.
            if (p > 0) {
                ZChannel bouquet = getItem(p - 1);
                if (bouquet != null && bouquet.isBouquet()) {
                    if (position > lastPosition) {
                        clf.setHeaderBouquetText(bouquet.ZNAME);
                        bouquetHeaders.push(bouquet.ZNAME);
                    } else {
                        try {
                            bouquetHeaders.pop();
                            clf.setHeaderBouquetText((String) bouquetHeaders.peek());
                        } catch ( Exception ex){
                        }
                    }
                }
            } else {
                // At the top of the list, the stack is reset to the name of item zero, which
                // becomes the header text.
                if (position == p) {
                    ZChannel channel = getItem(p);
                    bouquetHeaders.clear();
                    bouquetHeaders.push(channel.ZNAME);
                    clf.setHeaderBouquetText(channel.ZNAME);
                }
            }
            lastPosition = position;



            // Item zero is never shown as a row; its name appears only in the sticky header set
            // above.
            if (position == 0) {
                row.setVisibility(View.GONE);
            } else {
                row.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return row;
    }



    /**
     * Starts at -1 so the first bind counts as forward. bouquetHeaders is a raw Stack of header
     * names that getView pushes and pops.
     */
    int lastPosition = -1;
    Stack bouquetHeaders = new Stack();
    /**
     * Returns its argument unchanged and does not refresh the list.
     */
    public boolean setDragOn(boolean aDragOn) {

        dragOn = aDragOn;
        return aDragOn;
    }

    /**
     * Static, so all adapters and all three filters share one filter state. FilterItem stores
     * channelName upper-cased. bouquet holds either nothing, a bouquet name, or one of the
     * category labels that applyFilter switches on.
     */
    private static class FilterValue {
        public static String bouquet="";
        public static String channelName="";
        public static boolean hasStar;
    }

    /**
     * Reflects the last published filter result, not ArrayAdapter's own item count.
     */
    public int getCount () {
        return filteredList.size();
    }

    /**
     * Returns null for positions at or past the end instead of throwing; getView checks for null
     * when it looks one row above the first visible one.
     */
    public  ZChannel getItem(int position){
        if ( position >= filteredList.size() ) return null;
        else {
            return filteredList.get(position);
        }
    }


    Drawable star_o = null;
    Drawable star = null;
    boolean dragOn = false;

    private static class ViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvDescription;
        private ImageView fav, theDrag;
        public ImageView parentalControlOn;
        public ProgressBar progressBarEpg;
    }

    /**
     * This getter and the two below each create their filter once and then return the same
     * instance.
     */
    @Override
    public Filter getFilter() {
        if( filterItem == null ){
            filterItem = new FilterItem();
        }
        return filterItem;
    }

    public Filter getStarFilter() {
        if( starFilter == null ){
            starFilter = new StartFilterItem();
        }
        return starFilter;
    }

    public Filter getBouquetFilter() {
        if( bouquetFilter == null ){
            bouquetFilter = new BouquetFilterItem();
        }
        return bouquetFilter;
    }

    Activity activity;

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread, so
     * applyFilter reads allItems off the UI thread.
     */
    private abstract class ChannelListFilter extends Filter {
        /**
         * Returns allItems itself when no name, bouquet or star is set. The category labels select
         * by getCategory, each optionally limited to favourites: "TV Series" is 1, "Live channels"
         * is 0 and "Movies" is 2. The name text takes no part in these three cases. Only "Live
         * channels" goes on to the header cleanup below; the other two return at once.
         */
        protected List<ZChannel> applyFilter() {
            List<ZChannel> filtered = null;

            if (FilterValue.channelName.length() != 0 ||  FilterValue.bouquet.length() != 0 || FilterValue.hasStar!=false ) {
                switch ( FilterValue.bouquet ){
                    case "TV Series":

                        if( FilterValue.hasStar) {
                            filtered = Linq.stream( allItems ).where( new Predicate<ZChannel>() {
                                @Override
                                public boolean apply(ZChannel x) {
                                    return x.getCategory()== 1 && x.ZFAVOURITE!=null && x.ZFAVOURITE==1 ;
                                }
                            }).toList();
                        } else {
                            filtered = Linq.stream( allItems ).where( new Predicate<ZChannel>(){
                                @Override
                                public boolean apply(ZChannel x) {
                                    return x.getCategory()== 1 ;
                                }
                            }).toList();
                        }
                        return filtered;
                    case "Live channels":
                        if( FilterValue.hasStar) {
                            filtered = Linq.stream( allItems ).where( new Predicate<ZChannel>(){
                                @Override
                                public boolean apply(ZChannel x) {
                                    // With the star on, headers are kept alongside favourite live
                                    // channels, and the cleanup after the switch drops any header
                                    // left with nothing under it.
                                    return x.isBouquet() || ( x.getCategory()== 0  && x.ZFAVOURITE!=null && x.ZFAVOURITE==1 ) ;
                                }
                            }).toList();
                        } else {
                            filtered = Linq.stream( allItems ).where( new Predicate<ZChannel>(){
                                @Override
                                public boolean apply(ZChannel x) {
                                    return x.getCategory()== 0;
                                }
                            }).toList();
                        }
                        break;
                    case "Movies":
                        if( FilterValue.hasStar) {
                            filtered = Linq.stream( allItems ).where( new Predicate<ZChannel>(){
                                @Override
                                public boolean apply(ZChannel x) {
                                    return x.getCategory()== 2  && x.ZFAVOURITE!=null && x.ZFAVOURITE==1 ;
                                }
                            } ).toList();
                        } else {
                            filtered = Linq.stream( allItems ).where( new Predicate<ZChannel>(){
                                @Override
                                public boolean apply(ZChannel x) {
                                    return x.getCategory()== 2 ;
                                }
                            } ).toList();
                        }
                        return filtered;
                    default:
                        // Keep a bouquet header only when at least one of its channels matches
                        filtered = new ArrayList<>();
                        ZChannel bouquet = null;
                        // Walks allItems in order, remembers the last header seen, and emits it
                        // just before its first matching channel. For example, [H1, a, b, H2, c]
                        // with a name that matches only c gives [H2, c]. A channel with a null
                        // ZBOUQUET passes any bouquet filter.
                        for(ZChannel zChannel : allItems ){
                            if (zChannel.isBouquet()==false ) {
                                if ( FilterValue.bouquet.length()==0 || ( zChannel.ZBOUQUET==null || zChannel.ZBOUQUET.equals(FilterValue.bouquet))) {
                                    if ( FilterValue.hasStar==false || ( zChannel.ZFAVOURITE!=null && zChannel.ZFAVOURITE==1)){
                                        // channelName is already upper-case, so upper-casing ZNAME
                                        // makes the match case-insensitive, and the text can match
                                        // anywhere in the name.
                                        if ( FilterValue.channelName.length()==0 || ( zChannel.ZNAME!=null && zChannel.ZNAME.toUpperCase().contains(FilterValue.channelName))){
                                            if ( bouquet!=null) {
                                                filtered.add( bouquet );
                                                bouquet =null;
                                            }
                                            filtered.add(zChannel);
                                        }
                                    }
                                }
                            } else {
                                bouquet = zChannel;
                            }
                        }
                        return filtered;
                }
            } else {
                return allItems;
            }

            // Drop bouquet headers that are followed by another header or end the list
            List<ZChannel> readyToRemove = new ArrayList<ZChannel>();
            // indexOf returns the first equal element, so j equals i unless the same header occurs
            // twice. filtered.get(k - 1) is therefore the header itself.
            for (int i = 0; i < filtered.size(); ++i) {
                ZChannel c = filtered.get(i);
                if (c.isBouquet()) {
                    int j = filtered.indexOf(c);
                    int k = j + 1;


                    // A header followed by another header, or sitting last, has no channels under
                    // it. For example, [H1, H2, x, H3] loses H1 and H3 and becomes [H2, x].
                    if (filtered.size() - 1 >= k && filtered.get(k).isBouquet()) {
                        readyToRemove.add(filtered.get(k - 1));
                    } else if (filtered.size() - 1 == filtered.indexOf(c)) {
                        readyToRemove.add(c);
                    }
                }

            }
            // Removal happens after the scan so the indices used above stay valid; remove(Object)
            // drops the first equal element.
            for (ZChannel c : readyToRemove) {
                filtered.remove(c);
            }
            return filtered;
        }



        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.d("publishResults", "notifyDataSetChanged");
            Log.d("publishResults", String.valueOf(results.count));
            // Replaces the visible list with the result before notifying, so getCount and getItem
            // see the new list.
            filteredList = (List<ZChannel>) results.values;

            ListViewChannelListAdapter.this.notifyDataSetChanged();
            // The fragment receives only channel rows, without bouquet headers.
            List<ZChannel> filterOnlyData = Linq.stream(filteredList).where(new Predicate<ZChannel>() {
                @Override
                public boolean apply(ZChannel zChannel) {
                    return zChannel.isBouquet()==false;
                }
            }).toList();
            onFilterData.onFilterData((ArrayList<ZChannel>) filterOnlyData);
        }
    }

    private class FilterItem extends ChannelListFilter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // A null or empty text clears the name filter. Otherwise the text is stored
            // upper-cased and combined with the current star and bouquet values.
            if ( prefix != null && prefix.length()!=0 ){
                FilterValue.channelName = prefix.toString().toUpperCase();
            } else{
                FilterValue.channelName = "";
            }

            List<ZChannel> filtered = applyFilter();
            FilterResults results = new FilterResults();
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }
    }

    private class StartFilterItem extends ChannelListFilter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Only a prefix equal to the string "1" turns the favourites filter on; any other
            // value, including null, turns it off.
            if ( prefix != null && prefix.length()!=0 && prefix.equals("1") ){
                FilterValue.hasStar = true;
            } else{
                FilterValue.hasStar = false;
            }
            List<ZChannel> filtered = applyFilter();
            FilterResults results = new FilterResults();
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }
    }

    private class BouquetFilterItem extends ChannelListFilter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // The bouquet text is kept as given, with no case change, because applyFilter compares
            // it with equals against both the category labels and ZBOUQUET.
            if ( prefix != null && prefix.length()!=0 ){
                FilterValue.bouquet = prefix.toString();
            } else{
                FilterValue.bouquet = "";
            }
            List<ZChannel> filtered = applyFilter();
            FilterResults results = new FilterResults();
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }
    }


    /**
     * Points both lists at items without applying the current filter values; those take effect on
     * the next filter run.
     */
    public void setItem(List<ZChannel> items){
        allItems = items;
        filteredList = allItems;
    }

    /**
     * Read once in the constructor from the billing info. It gates both the EPG cache lookup and
     * the current-programme lookup in getView.
     */
    boolean hasEpgBilled = false;

    /**
     * Decoded once in the constructor and reused as the placeholder icon for every movie row.
     */
    Bitmap defaultChannelIcon = null;
}

/*
 * Groups channels under a series name for grid display, either as a flat list or bucketed by
 * season number. The add overloads record the name and a representative channel, then append to
 * the flat list or to a season bucket. getSeasons and getSeasonChannels walk the buckets in the
 * order each season was first added. containsKey finds an existing group by name so callers can
 * reuse it instead of creating a duplicate.
 */
package tv.galritec.iptv.model;

import android.databinding.ObservableField;

import br.com.zbra.androidlinq.Linq;
import br.com.zbra.androidlinq.delegate.Predicate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import tv.galritec.iptv.R;
import tv.galritec.iptv.helper.SeasonView;
import tv.galritec.iptv.listViewAdapters.WidgetsViewModel;

public class ZSeries implements WidgetsViewModel {

    public ObservableField<String> startDateEndDate = new ObservableField<>();

    /**
     * Counts distinct season keys, not episodes.
     */
    public int getNumberOfSeason() {
        return seasons.size();
    }

    private boolean isSeries;
    private ArrayList<ZChannel> zChannels = new ArrayList<>();

    private String name;
    private ZChannel zChannel;
    /**
     * Insertion-ordered, so seasons come back in the order first seen rather than sorted by
     * number. Each stored list holds at least one episode, because a list is only put into the map
     * after an episode is added to it.
     */
    private Map<Integer, ArrayList<ZChannel>> seasons = new LinkedHashMap<>();

    public ZSeries() {
    }

    /**
     * Each call overwrites name and zChannel, so the last episode added becomes the representative
     * channel.
     */
    public ZSeries add(String name, Integer season, ZChannel zChannel) {
        this.name = name;
        this.zChannel = zChannel;
        this.add(season, zChannel);
        return this;
    }

    public ZSeries add(String name, ZChannel zChannel) {
        this.name = name;
        this.zChannel = zChannel;
        this.zChannels.add(zChannel);
        return this;
    }

    public ZSeries add(ZChannel zChannel) {
        this.zChannels.add(zChannel);
        return this;
    }

    public void add(Integer season, ZChannel zChannel) {
        ArrayList<ZChannel> episodes;
        if (seasons.containsKey(season)) {
            episodes = seasons.get(season);
        } else {
            episodes = new ArrayList<>();
        }
        if (episodes != null) {
            episodes.add(zChannel);
            seasons.put(season, episodes);
        }
    }

    public ArrayList<ZChannel> getZChannels() {
        return zChannels;
    }

    public String getName() {
        return StringUtils.capitalize(name);
    }

    public ZChannel getZChannel() {
        return zChannel;
    }

    public ZSeries setZChannel(ZChannel zChannel) {
        this.zChannel = zChannel;
        return this;
    }

    public boolean isSeries() {
        return isSeries;
    }

    public ZSeries setSeries(boolean series) {
        isSeries = series;
        return this;
    }

    /**
     * Linear scan that returns the first group whose name equals key, ignoring case, or null. key
     * must not be null, while a group with a null name simply never matches.
     */
    public static ZSeries containsKey(final String key, ArrayList<ZSeries> zSeries) {
        return Linq.stream(zSeries)
                .firstOrNull(new Predicate<ZSeries>() {
                    @Override public boolean apply(ZSeries zSeriesChannel) {
                        return key.equalsIgnoreCase(zSeriesChannel.name);
                    }
                });
    }

    @Override public int layoutId() {
        // Series groups use the series grid row and plain channels use the simple channel row.
        return isSeries() ? R.layout.row_series_grid_item : R.layout.row_simple_channel_grid_item;
    }

    /**
     * Builds one SeasonView per season from its first episode and the full episode list.
     */
    public ArrayList<SeasonView> getSeasons() {
        ArrayList<SeasonView> seasonList = new ArrayList<>();
        for (Integer season : seasons.keySet()) {
            ArrayList<ZChannel> episodes = seasons.get(season);
            if (episodes != null)
                seasonList.add(new SeasonView(episodes.get(0), episodes));
        }
        return seasonList;
    }

    /**
     * Flattens all seasons into one list, season by season in map order.
     */
    public ArrayList<ZChannel> getSeasonChannels() {
        ArrayList<ZChannel> seasonList = new ArrayList<>();
        for (Integer season : seasons.keySet()) {
            ArrayList<ZChannel> episodes = seasons.get(season);
            if (episodes != null)
                seasonList.addAll(episodes);
        }
        return seasonList;
    }
}

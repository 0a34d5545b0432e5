/*
 * Holds one ZChannel heading, the ZChannel list shown under it and an expanded flag, for a list
 * adapter that picks the row layout through layoutId. The setters return this so calls can be
 * chained.
 */
package tv.galritec.iptv.helper;

import java.util.ArrayList;

import tv.galritec.iptv.R;
import tv.galritec.iptv.listViewAdapters.WidgetsViewModel;
import tv.galritec.iptv.model.ZChannel;

public class SeasonView implements WidgetsViewModel {

    private ZChannel zChannel;
    private ArrayList<ZChannel> zChannels;
    /**
     * Starts true, so a new season shows its items until setExpanded(false) is called.
     */
    private boolean isExpanded = true;

    public SeasonView(ZChannel zChannel, ArrayList<ZChannel> zChannels) {
        this.zChannel = zChannel;
        this.zChannels = zChannels;
    }

    public ZChannel getzChannel() {
        return zChannel;
    }

    public SeasonView setzChannel(ZChannel zChannel) {
        this.zChannel = zChannel;
        return this;
    }

    public ArrayList<ZChannel> getzChannels() {
        // Returns the stored list itself, so changes made through it also change this object.
        return zChannels;
    }

    public SeasonView setzChannels(ArrayList<ZChannel> zChannels) {
        this.zChannels = zChannels;
        return this;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public SeasonView setExpanded(boolean expanded) {
        isExpanded = expanded;
        return this;
    }

    @Override
    public int layoutId() {
        return R.layout.row_season_view_item;
    }
}

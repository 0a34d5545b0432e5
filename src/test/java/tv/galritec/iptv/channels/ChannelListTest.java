/*
 * Tests the channel list of a stored playlist: its full order, picking a bouquet from the toolbar
 * filter, name search, the favourite star and the favourite filter, and how these filters combine.
 * Before each test, store() calls ChannelsHost.storePlaylist with "My TV" and
 * /channels/playlist.m3u and keeps the returned value in playlist. Results are read from the
 * adapter's ZNAME values, not from the row views.
 */
package tv.galritec.iptv.channels;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.helper.ChannelManager;
import tv.galritec.iptv.listViewAdapters.BouquetFilterListItem;
import tv.galritec.iptv.listViewAdapters.ListViewChannelListAdapter;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    long playlist;

    @Before
    public void store() throws Exception {
        playlist = ChannelsHost.storePlaylist("My TV", "/channels/playlist.m3u");
    }

    /**
     * Reads every adapter item rather than the visible rows, so channels scrolled out of view
     * still count, in the adapter's filtered order.
     */
    static List<String> names(ChannelListFragment f) {
        ListViewChannelListAdapter a = ChannelsHost.channels(f);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(a.getItem(i).ZNAME);
        }
        return out;
    }

    /** Picks a bouquet by name from the toolbar filter, as the user does. */
    static void pickBouquet(final ChannelListFragment f, String name) {
        // Opens the filter panel from the activity's toolbar button, and the 700 ms idle gives the
        // bouquet list time to show.
        f.getActivity().findViewById(R.id.filterButtonView).performClick();
        Host.idle(700);
        ListView bouquets = (ListView) f.getView().findViewById(R.id.bouquetFilterVL);
        // If several entries carry the name, the last one wins. If none does, position stays -1
        // and is passed to ChannelsHost.click as it is.
        int position = -1;
        for (int i = 0; i < bouquets.getAdapter().getCount(); i++) {
            if (name.equals(((BouquetFilterListItem) bouquets.getAdapter().getItem(i)).name)) {
                position = i;
            }
        }
        ChannelsHost.click(bouquets, position);
        final View panel = f.getView().findViewById(R.id.filterView);
        // The panel going GONE marks the pick as applied; the extra 300 ms lets the list refresh
        // after it.
        Host.waitFor("bouquet filter closed", new Callable<Boolean>() {
            public Boolean call() {
                return panel.getVisibility() == View.GONE;
            }
        }, 15000);
        Host.idle(300);
    }

    @Test
    public void playlistRowOpensChannelsGroupedByBouquetAndTheFilterPicksOne() {
        final ChannelListFragment f = ChannelsHost.open("My TV");
        // Each bouquet's run starts with an entry of the same name: for example "Sport" comes
        // before "Sport One" and "Sport News", and the expected Sport pick below is exactly those
        // three.
        assertEquals("[News, News One, News Two, Sport, Sport One, Sport News, Movie Trailer, Big Film, Small Film, "
                + "Old Film, New Film, Series, Dark [S01E01], Dark [S01E02], Dark [S02E01]]", names(f).toString());

        pickBouquet(f, "Sport");
        assertEquals("[Sport, Sport One, Sport News]", names(f).toString());
        assertEquals("Sport", ((android.widget.TextView) f.getActivity().findViewById(R.id.filterViewLabel)).getText().toString());
        assertEquals(View.GONE, f.getView().findViewById(R.id.filterView).getVisibility());
    }

    @Test
    public void searchByNameCombinesWithTheBouquetAndIsCleared() {
        ChannelListFragment f = ChannelsHost.open("My TV");
        ((EditText) f.getView().findViewById(R.id.search_my_channel)).setText("news");
        Host.idle(300);
        // With "news" typed, matching ignores case and finds the word anywhere, and "Sport" stays
        // listed beside "Sport News" although its own name lacks the word.
        assertEquals("[News, News One, News Two, Sport, Sport News]", names(f).toString());

        pickBouquet(f, "Sport");
        assertEquals("[Sport, Sport News]", names(f).toString());

        // searchAnnulla clears the search only; the Sport bouquet stays picked, so all three of
        // its entries return.
        f.getView().findViewById(R.id.searchAnnulla).performClick();
        Host.idle(300);
        assertEquals("[Sport, Sport One, Sport News]", names(f).toString());
    }

    @Test
    public void listStarMarksAFavouriteAndTheFavouriteFilterIsAppliedOnTheNextOpen() {
        ChannelListFragment f = ChannelsHost.open("My TV");
        View row = ChannelsHost.row(ChannelsHost.list(f), ChannelsHost.position(f, "News Two"));
        // The star's effect is checked in the database through ChannelsHost.stored, where
        // ZFAVOURITE becomes 1, not only in the row.
        row.findViewById(R.id.myFav).performClick();
        Host.idle(200);
        assertEquals(1, (int) ChannelsHost.stored(playlist, "News Two").ZFAVOURITE);

        f.getView().findViewById(R.id.favoriteIcon).performClick();
        Host.idle(300);
        // "News" stays listed with the starred "News Two", just as "Sport" stayed beside its
        // matching channel in the search test.
        assertEquals("[News, News Two]", names(f).toString());

        MainDrawer main = (MainDrawer) f.getActivity();
        // Leaving through playlist_auto_prev and reopening from the playlist list shows that the
        // favourite filter survives a new fragment, not only a refresh.
        f.getView().findViewById(R.id.playlist_auto_prev).performClick();
        Host.idle(300);
        ChannelListFragment again = ChannelsHost.tapPlaylist(main, "My TV");
        Host.idle(300);
        assertEquals("[News, News Two]", names(again).toString());
    }

    @Test
    public void bouquetSearchAndFavouriteFiltersCombine() {
        // Favourites are set through ChannelManager before the screen opens, so this test does not
        // depend on the star button.
        ChannelManager.setFav(RuntimeEnvironment.getApplication(), ChannelsHost.stored(playlist, "News Two"), true);
        ChannelManager.setFav(RuntimeEnvironment.getApplication(), ChannelsHost.stored(playlist, "Sport News"), true);
        ChannelListFragment f = ChannelsHost.open("My TV");

        // "Live channels" covers both the News and Sport groups. The favourite filter then keeps
        // the two starred channels plus "News" and "Sport".
        pickBouquet(f, "Live channels");
        assertEquals("[News, News One, News Two, Sport, Sport One, Sport News]", names(f).toString());

        f.getView().findViewById(R.id.favoriteIcon).performClick();
        Host.idle(300);
        assertEquals("[News, News Two, Sport, Sport News]", names(f).toString());

        // Picking "All channels" replaces the bouquet but leaves the favourite filter on, so
        // "sport" keeps "Sport News" but not the unstarred "Sport One".
        pickBouquet(f, "All channels");
        ((EditText) f.getView().findViewById(R.id.search_my_channel)).setText("sport");
        Host.idle(300);
        assertEquals("[Sport, Sport News]", names(f).toString());
    }
}

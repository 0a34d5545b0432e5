/*
 * Checks the poster grid that replaces the channel list for series and movie bouquets. A series
 * bouquet collapses into one ZSeries poster grouped by season, and a movie bouquet shows one
 * poster per film. The stars and lock icons on cards and in the info sheet write ZFAVOURITE and
 * ZPARENTALCONTROL to the database. grid lays the RecyclerView out at a fixed size so its view
 * holders exist, card reads one of them, and bouquets are picked through
 * ChannelListTest.pickBouquet.
 */
package tv.galritec.iptv.channels;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tv.galritec.iptv.Host;
import tv.galritec.iptv.R;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.helper.SeasonView;
import tv.galritec.iptv.listViewAdapters.MultiViewRecyclerAdapter;
import tv.galritec.iptv.model.ZSeries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PosterGridTest {

    long playlist;

    @Before
    public void store() throws Exception {
        playlist = ChannelsHost.storePlaylist("My TV", "/channels/playlist.m3u");
    }

    static RecyclerView grid(ChannelListFragment f) {
        RecyclerView grid = (RecyclerView) f.getView().findViewById(R.id.rvChannels);
        // Exact specs of 1080 by 5000 pixels lay the cards out. findViewHolderForAdapterPosition
        // returns null for a position with no holder, so card would then throw
        // NullPointerException.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 5000);
        return grid;
    }

    static View card(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void seriesShowAsOnePosterWithEpisodesBySeasonAndMoviesAsPosters() {
        final ChannelListFragment f = ChannelsHost.open("My TV");
        ChannelListTest.pickBouquet(f, "TV Series");
        // The wait ends only when the grid's adapter holds exactly one item, the single series
        // poster.
        Host.waitFor("series grid", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                RecyclerView g = (RecyclerView) f.getView().findViewById(R.id.rvChannels);
                return g.getAdapter() != null && g.getAdapter().getItemCount() == 1;
            }
        }, 15000);
        RecyclerView grid = grid(f);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The grid is shown and the plain list container rlList is gone.
        assertEquals(View.GONE, f.getView().findViewById(R.id.rlList).getVisibility());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        ZSeries dark = ((MultiViewRecyclerAdapter<ZSeries>) grid.getAdapter()).getItemForPosition(0);
        assertTrue(dark.isSeries());
        assertEquals("Dark", dark.getName());
        // Episodes are counted per season in getSeasons order: [2, 1] means two episodes in the
        // first season and one in the second.
        List<Integer> episodes = new ArrayList<>();
        for (SeasonView season : dark.getSeasons()) {
            episodes.add(season.getzChannels().size());
        }
        assertEquals("[2, 1]", episodes.toString());
        // The card's season label starts with 2, matching the two seasons counted above.
        assertTrue(((TextView) card(grid, 0).findViewById(R.id.tvNoSeason)).getText().toString().startsWith("2"));

        ChannelListTest.pickBouquet(f, "Movies");
        grid = grid(f);
        // The Movies bouquet gives four posters, with Big Film at position 0.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("Big Film", ((MultiViewRecyclerAdapter<ZSeries>) grid.getAdapter()).getItemForPosition(0).getZChannel().ZNAME);
    }

    @Test
    public void gridAndSheetStarsMarkFavouritesAndTheGridLockAsksForThePasscodeSetUp() {
        ChannelListFragment f = ChannelsHost.open("My TV");
        ChannelListTest.pickBouquet(f, "Movies");
        RecyclerView grid = grid(f);

        // The star on the card sets the stored favourite flag without opening anything.
        card(grid, 0).findViewById(R.id.ivFav).performClick();
        Host.idle(200);
        assertEquals(1, (int) ChannelsHost.stored(playlist, "Big Film").ZFAVOURITE);

        // Tapping the card body opens a dialog, and that dialog's own star marks the second film.
        card(grid, 1).performClick();
        Host.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivFav).performClick();
        Host.idle(200);
        assertEquals(1, (int) ChannelsHost.stored(playlist, "Small Film").ZFAVOURITE);
        ShadowDialog.getLatestDialog().dismiss();

        // The grid lock also needs a passcode first, so the first tap only leads to setup.
        card(grid, 2).findViewById(R.id.ivParental).performClick();
        Host.idle(200);
        assertEquals("Set up a parental control PIN first", ShadowToast.getTextOfLatestToast());
        ChannelsHost.pin(f.getActivity(), "1234", "1234");
        // grid(f) lays the grid out again after the PIN screen, so the card is read from a fresh
        // layout before the second tap locks the film.
        card(grid(f), 2).findViewById(R.id.ivParental).performClick();
        Host.idle(200);
        assertEquals(1, (int) ChannelsHost.stored(playlist, "Old Film").ZPARENTALCONTROL);
    }
}

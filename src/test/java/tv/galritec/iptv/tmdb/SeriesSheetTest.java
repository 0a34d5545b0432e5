/*
 * Checks the series details sheet. It covers one grid card grouping all Dark episodes, the dates,
 * genres and episode names fetched from the local TheMovieDb server, playing an episode, reuse of
 * a season row, collapsing a season, the PIN gate for a locked series, and sheets for a series
 * with no seasons or a deleted channel. The first test builds its own playlist. The others call
 * dark(), which launches the app and sets the main field the direct showSeriesDetails calls need.
 * setUp and tearDown start and stop the server around every test.
 */
package tv.galritec.iptv.tmdb;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import standin.TheMovieDb;
import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.VlcSdkActivity;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.helper.ChannelManager;
import tv.galritec.iptv.helper.ImdbManager;
import tv.galritec.iptv.listViewAdapters.BindingRecyclerAdapter;
import tv.galritec.iptv.listViewAdapters.MultiViewRecyclerAdapter;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.model.ZSeries;
import tv.galritec.iptv.model.ZTV;
import tv.galritec.iptv.parentalControl.ParentalControlManager;
import tv.galritec.iptv.parentalControl.PinLockActivity;
import tv.galritec.iptv.ui.dialog.CommanDialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a series card opens the seasons sheet with the episodes of each season. */
@RunWith(RobolectricTestRunner.class)
public class SeriesSheetTest {

    private TheMovieDb tmdb;

    @Before
    public void setUp() throws Exception {
        Host.resetStatics();
        tmdb = TmdbHost.startTheMovieDb();
    }

    @After
    public void tearDown() {
        tmdb.stop();
    }

    @Test
    public void seriesCardShowsSeasonsAndPlaysAnEpisode() {
        Host.installBilling();
        // Appends Dark S02E02 to the base playlist, which ends with a newline, so season 2 gets
        // two episodes.
        Host.storePlaylist("series", "http://127.0.0.1:8767/series.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, TmdbHost.PLAYLIST + "#EXTINF:-1 group-title=\"Series\",Dark S02E02\n"
                + "http://127.0.0.1:8767/vod/dark-2-2.mp4\n", 10000);
        ActivityController<MainDrawer> main = Host.startFromLauncher(Host.launcherIntent());
        ChannelListFragment clf = TmdbHost.openFirstPlaylist(main);
        TmdbHost.search(clf, "dark");
        // the four episodes, named in three ways, are one show with two seasons
        View card = TmdbHost.card(clf, "2 Season");
        // A single child in the grid after searching "dark" shows that all four episodes were
        // collapsed into one card.
        assertEquals(1, ((ViewGroup) clf.getView().findViewById(R.id.rvChannels)).getChildCount());
        card.performClick();

        Dialog sheet = TmdbHost.sheet();
        TextView dates = sheet.findViewById(R.id.tvDate);
        // The year range spans the first to the last season's year and is set only after the
        // lookup, so it is polled.
        Host.waitFor("first to last date", () -> "2017 - 2019".equals(String.valueOf(dates.getText())), 15000);
        assertEquals("Drama, Mystery, Sci-fi & Fantasy", ((TextView) sheet.findViewById(R.id.tvType)).getText().toString());
        View root = sheet.getWindow().getDecorView();
        Host.waitFor("episode names", () -> TmdbHost.shows(root, "The Cave")
                && TmdbHost.shows(root, "The Clock") && TmdbHost.shows(root, "The Return") && TmdbHost.shows(root, "The Storm"), 10000);
        // Season headers put the name and year on two lines. The second check uses a substring
        // because shows() matches with contains.
        assertTrue(TmdbHost.shows(root, "Season 1\n2017"));
        assertTrue(TmdbHost.shows(root, " 2\n2019"));

        Application app = RuntimeEnvironment.getApplication();
        // The episode records were stored: show id 70523, season 2, episode 2 reads back as The
        // Storm.
        ZTV stored = ImdbManager.find(app, 70523, 2, 2);
        assertEquals("The Storm", stored.ZNAME);

        View episode = TmdbHost.viewShowing(root, "The Return");
        // Climbs from the title text to the episode row, the direct child of the episodes
        // RecyclerView, so ivPlay is taken from that row.
        while (!(episode.getParent() instanceof RecyclerView))
            episode = (View) episode.getParent();
        episode.findViewById(R.id.ivPlay).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VlcSdkActivity.class.getName(), play.getComponent().getClassName());
        // Tapping The Return plays dark-2-1, tying the fetched episode title to the S02E01
        // channel.
        assertEquals("http://127.0.0.1:8767/vod/dark-2-1.mp4", play.getStringExtra("URL"));

        // A season row reused for the other season lists that season's episodes.
        RecyclerView seasons = sheet.findViewById(R.id.rvSeries);
        // Binding the holder of position 0 to position 1 mimics recycling, so its nested episode
        // list must switch to season 2's first channel. Binding it back to 0 afterwards restores
        // Season 1 for the collapse check below.
        RecyclerView.ViewHolder reused = seasons.findViewHolderForAdapterPosition(0);
        seasons.getAdapter().bindViewHolder(reused, 1);
        RecyclerView episodes = reused.itemView.findViewById(R.id.rvSeries);
        assertEquals("Dark [S02E01]", ((BindingRecyclerAdapter<ZChannel, ?>) episodes.getAdapter()).getItemForPosition(0).ZNAME);
        seasons.getAdapter().bindViewHolder(reused, 0);

        // The parent of the header text is the season row that holds both ivExpand and the nested
        // episode list.
        View season1 = (View) TmdbHost.viewShowing(root, "Season 1\n2017").getParent();
        season1.findViewById(R.id.ivExpand).performClick();
        assertEquals(View.GONE, season1.findViewById(R.id.rvSeries).getVisibility());
    }

    /**
     * Set by dark() and read by the tests that call it.
     */
    private ActivityController<MainDrawer> main;

    /** Starts the app on the base playlist and returns the series of its one "Dark" card. */
    private ZSeries dark() {
        // Uses the base playlist, so the Dark card groups only three episodes. The grid's item 0
        // is that card, because the search leaves it alone.
        Host.installBilling();
        Host.storePlaylist("series", "http://127.0.0.1:8767/series.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, TmdbHost.PLAYLIST, 10000);
        main = Host.startFromLauncher(Host.launcherIntent());
        ChannelListFragment clf = TmdbHost.openFirstPlaylist(main);
        TmdbHost.search(clf, "dark");
        TmdbHost.card(clf, "2 Season");
        RecyclerView grid = clf.getView().findViewById(R.id.rvChannels);
        return ((MultiViewRecyclerAdapter<ZSeries>) grid.getAdapter()).getItemForPosition(0);
    }

    @Test
    public void aLockedSeriesOpenedWithoutItsListAsksForThePinBeforeAnEpisodePlays() throws Exception {
        ZSeries series = dark();
        Application app = RuntimeEnvironment.getApplication();
        // The passcode is saved by reflection first. Then only the in-memory channel of the series
        // is flagged locked.
        Method save = ParentalControlManager.class.getDeclaredMethod("savePasscode", android.content.Context.class, String.class);
        save.setAccessible(true);
        save.invoke(null, app, "1234");
        series.getZChannel().ZPARENTALCONTROL = 1;

        // A null second argument opens the sheet with no list behind it.
        CommanDialogs.showSeriesDetails(main.get(), null, series);
        View root = TmdbHost.loadedSheet("series details").getWindow().getDecorView();
        Host.waitFor("episode names", () -> TmdbHost.shows(root, "The Cave"), 10000);
        View episode = TmdbHost.viewShowing(root, "The Cave");
        while (!(episode.getParent() instanceof RecyclerView))
            episode = (View) episode.getParent();
        // Clearing first makes the next check see only the activity started by the play tap.
        shadowOf(app).clearNextStartedActivities();
        episode.findViewById(R.id.ivPlay).performClick();
        assertEquals(PinLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSeriesWithNoSeasonsOrNoStoredChannelStillShowsItsDetails() {
        ZSeries series = dark();
        Application app = RuntimeEnvironment.getApplication();
        // Exceptions thrown on other threads while the sheet loads land in this handler, so the
        // test can assert none happened. The previous handler is restored in finally so later
        // tests keep it.
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            // A new series holding just the one channel, flagged as a series, with no seasons
            // added.
            CommanDialogs.showSeriesDetails(main.get(), null, new ZSeries().add("dark", series.getZChannel()).setSeries(true));
            TmdbHost.loadedSheet("series details").dismiss();
            // Idling after dismissal gives late background work time to throw before the check.
            Host.idle(1000);
            assertNull(crash.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }

        // the series' channel is gone from the database, so the lookup finds nothing
        ChannelManager.delete(app, series.getZChannel().Z_PK);
        // The original series still holds the deleted channel object. Its sheet must still show
        // the title Dark and then toast data_not_found.
        CommanDialogs.showSeriesDetails(main.get(), null, series);
        assertEquals("Dark", ((TextView) TmdbHost.loadedSheet("series details").findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(app.getString(R.string.data_not_found), ShadowToast.getTextOfLatestToast());
    }
}

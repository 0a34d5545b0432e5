/*
 * Checks that posters and genres are filled in the background. It covers
 * ImdbManager.searchImdbInfo over a stored playlist, ImdbLoader reporting a failed lookup, and
 * visible list rows and grid cards getting genres and images once lookups finish. Each test resets
 * statics and starts the local TheMovieDb server. The first two tests store the small FILMS
 * playlist through storeFilms, while the last launches the full app on TmdbHost.PLAYLIST.
 */
package tv.galritec.iptv.tmdb;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.TheMovieDb;
import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.helper.ImdbManager;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.services.Imdb.ImdbLoader;
import tv.galritec.iptv.services.Imdb.ImdbLoaderResponse;

import static org.junit.Assert.assertTrue;

/** Job 3: posters and genres filled in the background for list rows and grid cards. */
@RunWith(RobolectricTestRunner.class)
public class PosterTest {

    /** No match, then two films whose records have no genres. */
    private static final String FILMS = "#EXTM3U\n"
            + "#EXTINF:-1,Qwxyz Nowhere\nhttp://127.0.0.1:8767/vod/qwxyz.mp4\n"
            + "#EXTINF:-1,Harbour Lights\nhttp://127.0.0.1:8767/vod/harbour.mp4\n"
            + "#EXTINF:-1,Quiet Orchard\nhttp://127.0.0.1:8767/vod/orchard.mp4\n";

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

    /**
     * Callers index the result as 1 for Harbour Lights and 2 for Quiet Orchard, so this relies on
     * getChannels keeping the playlist's order.
     */
    private static List<ZChannel> storeFilms() {
        ZPlayList pl = Host.storePlaylist("films", "http://127.0.0.1:8767/films.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, FILMS, 10000);
        return PlaylistManager.getChannels(RuntimeEnvironment.getApplication(), pl.Z_PK);
    }

    @Test
    public void cachedPostersGoOnPastChannelsWithNoRecordOrNoGenres() {
        List<ZChannel> films = storeFilms();
        // The batch starts with the unmatched channel and continues with two genre-less records.
        // Both later posters must still end up cached, so neither case may stop the run.
        ImdbManager.instance().searchImdbInfo(films, RuntimeEnvironment.getApplication());
        Host.waitFor("both posters cached", () -> "/harbour-poster.png".equals(ImdbManager.instance().getPosterInfo(films.get(1).Z_PK))
                && "/orchard-poster.png".equals(ImdbManager.instance().getPosterInfo(films.get(2).Z_PK)), 10000);
    }

    @Test
    public void aLookupThatFailsIsReportedAsAnError() {
        List<ZChannel> films = storeFilms();
        // The server is stopped before the loader runs, so the lookup fails at the connection.
        tmdb.stop();
        // compareAndSet against null keeps only the first callback, so a later success or error
        // cannot replace what was reported first.
        AtomicReference<Object> first = new AtomicReference<>();
        new ImdbLoader(RuntimeEnvironment.getApplication(), Collections.singletonList(films.get(1).Z_PK)).execute(false, new ImdbLoaderResponse() {
            public void isImdbSuccess(Class c, HashMap<ZChannel, Object[]> result) { first.compareAndSet(null, "success " + result); }
            public void isImdbError(Class c, Exception err) { first.compareAndSet(null, err); }
            public void isImdbError(Class c, String err) { first.compareAndSet(null, err); }
        });
        Host.waitFor("first answer", () -> first.get() != null, 10000);
        // Only an Exception passes. A String error or a success string fails, and the assertion
        // message shows which came back.
        assertTrue(String.valueOf(first.get()), first.get() instanceof Exception);
    }

    @Test
    public void listRowsAndGridCardsGetPosterAndGenres() {
        // This test starts the app itself, since setUp only starts the server.
        Host.installBilling();
        Host.storePlaylist("films", "http://127.0.0.1:8767/films.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, TmdbHost.PLAYLIST, 10000);
        ActivityController<MainDrawer> main = Host.startFromLauncher(Host.launcherIntent());
        ChannelListFragment clf = TmdbHost.openFirstPlaylist(main);

        ListView list = clf.getView().findViewById(R.id.channelListView);
        View row = null;
        // Scans only the laid-out children and keeps the last one whose text contains The Matrix.
        for (int i = 0; i < list.getChildCount(); i++)
            if (TmdbHost.shows(list.getChildAt(i), "The Matrix"))
                row = list.getChildAt(i);
        TextView genres = row.findViewById(R.id.tvDescription);
        ImageView icon = row.findViewById(R.id.ivIcon);
        // The class-name check requires the icon's drawable to come from the Glide library, not
        // just any drawable set on the view.
        Host.waitFor("row genres and poster", () -> "Action, Science Fiction".equals(genres.getText().toString())
                && icon.getDrawable() != null && icon.getDrawable().getClass().getName().contains("glide"), 15000);

        TmdbHost.search(clf, "chaplin");
        View card = TmdbHost.card(clf, "Chaplin");
        View title = TmdbHost.viewShowing(card, "Chaplin");
        ImageView poster = card.findViewById(R.id.ivBanner);
        // All three conditions must hold at once within 15 s: the card's title text hidden, a
        // drawable set on the banner, and that drawable taller than it is wide.
        Host.waitFor("card poster", () -> title.getVisibility() == View.GONE
                && poster.getDrawable() != null
                && poster.getDrawable().getIntrinsicHeight() > poster.getDrawable().getIntrinsicWidth(), 15000); // 2:3, not the square placeholder
    }
}

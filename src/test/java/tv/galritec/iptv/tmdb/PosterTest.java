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
import org.robolectric.android.controller.ActivityController;

import standin.TheMovieDb;
import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.model.ZPlayList;

/** Job 3: posters and genres filled in the background for list rows and grid cards. */
@RunWith(RobolectricTestRunner.class)
public class PosterTest {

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
    public void listRowsAndGridCardsGetPosterAndGenres() {
        Host.installBilling();
        Host.storePlaylist("films", "http://127.0.0.1:8767/films.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, TmdbHost.PLAYLIST, 10000);
        ActivityController<MainDrawer> main = Host.startFromLauncher(Host.launcherIntent());
        ChannelListFragment clf = TmdbHost.openFirstPlaylist(main);

        ListView list = clf.getView().findViewById(R.id.channelListView);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (TmdbHost.shows(list.getChildAt(i), "The Matrix"))
                row = list.getChildAt(i);
        TextView genres = row.findViewById(R.id.tvDescription);
        ImageView icon = row.findViewById(R.id.ivIcon);
        Host.waitFor("row genres and poster", () -> "Action, Science Fiction".equals(genres.getText().toString())
                && icon.getDrawable() != null && icon.getDrawable().getClass().getName().contains("glide"), 15000);

        TmdbHost.search(clf, "chaplin");
        View card = TmdbHost.card(clf, "Chaplin");
        View title = TmdbHost.viewShowing(card, "Chaplin");
        ImageView poster = card.findViewById(R.id.ivBanner);
        Host.waitFor("card poster", () -> title.getVisibility() == View.GONE
                && poster.getDrawable() != null
                && poster.getDrawable().getIntrinsicHeight() > poster.getDrawable().getIntrinsicWidth(), 15000); // 2:3, not the square placeholder
    }
}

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

/** Job 3: posters and genres filled in the background for list rows and grid cards. */
@RunWith(RobolectricTestRunner.class)
public class PosterTest {

    private TheMovieDb tmdb;

    @Before
    public void setUp() throws Exception {
        TmdbHost.resetStatics();
        tmdb = TmdbHost.startTheMovieDb();
    }

    @After
    public void tearDown() {
        tmdb.stop();
    }

    @Test
    public void listRowsAndGridCardsGetPosterAndGenres() {
        Host.installBilling();
        TmdbHost.savePlaylist("films", TmdbHost.PLAYLIST);
        ActivityController<MainDrawer> main = Host.startFromLauncher(Host.launcherIntent());
        ChannelListFragment clf = TmdbHost.openFirstPlaylist(main);

        ListView list = clf.getView().findViewById(R.id.channelListView);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (TmdbHost.shows(list.getChildAt(i), "The Matrix"))
                row = list.getChildAt(i);
        TextView genres = row.findViewById(R.id.tvDescription);
        ImageView icon = row.findViewById(R.id.ivIcon);
        TmdbHost.waitFor("row genres and poster", 15000, () -> "Action, Science Fiction".equals(genres.getText().toString())
                && icon.getDrawable() != null && icon.getDrawable().getClass().getName().contains("glide"));

        TmdbHost.search(clf, "chaplin");
        View card = TmdbHost.card(clf, "Chaplin");
        View title = TmdbHost.viewShowing(card, "Chaplin");
        ImageView poster = card.findViewById(R.id.ivBanner);
        TmdbHost.waitFor("card poster", 15000, () -> title.getVisibility() == View.GONE
                && poster.getDrawable() != null
                && poster.getDrawable().getIntrinsicHeight() > poster.getDrawable().getIntrinsicWidth()); // 2:3, not the square placeholder
    }
}

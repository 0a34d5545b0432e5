/*
 * Drives the app under Robolectric against a local TheMovieDb server to check the film details
 * sheet. The sheet is opened three ways: from a grid card, from the IMDB swipe action of a list
 * row, and directly for a channel that was deleted. setUp stores a manual playlist from
 * TmdbHost.PLAYLIST, launches MainDrawer and opens that playlist, so every test starts on a loaded
 * ChannelListFragment. tearDown stops the server so the next test can start one on the same port.
 * The private helpers find channels by exact name in the fragment's list adapter.
 */
package tv.galritec.iptv.tmdb;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

import com.baoyz.swipemenulistview.SwipeMenuListView;

import standin.TheMovieDb;
import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.VlcSdkActivity;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.helper.ChannelManager;
import tv.galritec.iptv.helper.ImdbManager;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.model.ZSeries;
import tv.galritec.iptv.parentalControl.ParentalControlManager;
import tv.galritec.iptv.ui.dialog.CommanDialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: a film's details sheet from the grid card and from the IMDB swipe item. */
@RunWith(RobolectricTestRunner.class)
public class FilmSheetTest {

    private TheMovieDb tmdb;
    private ActivityController<MainDrawer> main;
    private ChannelListFragment clf;

    @Before
    public void setUp() throws Exception {
        Host.resetStatics();
        tmdb = TmdbHost.startTheMovieDb();
        Host.installBilling();
        // The playlist is stored before the launch so the launcher screen lists it, and
        // openFirstPlaylist taps row 0, which is this playlist.
        Host.storePlaylist("films", "http://127.0.0.1:8767/films.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, TmdbHost.PLAYLIST, 10000);
        main = Host.startFromLauncher(Host.launcherIntent());
        clf = TmdbHost.openFirstPlaylist(main);
    }

    @After
    public void tearDown() {
        tmdb.stop();
    }

    @Test
    public void movieCardShowsTheFilmAndItsButtonsWork() throws Exception {
        TmdbHost.search(clf, "matrix");
        TmdbHost.card(clf, "The Matrix").performClick();
        // loadedSheet waits until the sheet's progress view is no longer visible, so the
        // assertions below read filled details rather than the empty layout.
        Dialog sheet = TmdbHost.loadedSheet("film details");

        // The expected casing differs from the channel name "The Matrix", so this checks text that
        // came from the lookup rather than from the playlist.
        assertEquals("The matrix", ((TextView) sheet.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("A programmer finds out that his world is a program and joins the few who fight it.",
                ((TextView) sheet.findViewById(R.id.tvDescription)).getText().toString());
        // The same rating is checked twice: as 82 on the circular bar and as the text 8.2
        // somewhere in the sheet.
        assertEquals(82, ((ProgressBar) sheet.findViewById(R.id.circularProgressbar)).getProgress());
        assertTrue(TmdbHost.shows(sheet.getWindow().getDecorView(), "8.2"));
        ImageView poster = sheet.findViewById(R.id.ivLogo), backdrop = sheet.findViewById(R.id.ivBanner);
        // Poster and backdrop images arrive asynchronously, so this polls for up to 10 s for both
        // drawables.
        Host.waitFor("poster and backdrop", () -> poster.getDrawable() != null && backdrop.getDrawable() != null, 10000);

        Application app = RuntimeEnvironment.getApplication();
        ZChannel matrix = channel("The Matrix");
        // The channel is read back from the database, which proves the lookup result was stored
        // with id 603 and an Imdb record saved, not only shown.
        assertEquals(Integer.valueOf(603), ChannelManager.getChannel(app, matrix.Z_PK).ZTHEMOVIEDB_ID);
        assertTrue(ImdbManager.exist(app, 603));

        // Each button is checked by reloading the channel through ChannelManager, not through the
        // in-memory matrix object.
        sheet.findViewById(R.id.ivFav).performClick();
        assertEquals(Integer.valueOf(1), ChannelManager.getChannel(app, matrix.Z_PK).ZFAVOURITE);

        sheet.findViewById(R.id.ivPlay).performClick();
        // getNextStartedActivity takes the intent started by the play button, whose URL extra must
        // be the channel's stream from the playlist.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VlcSdkActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8767/vod/matrix.mp4", play.getStringExtra("URL"));

        // savePasscode is private and static, so it is called by reflection with a null receiver.
        // This puts a PIN in place before the parental button is tapped.
        Method save = ParentalControlManager.class.getDeclaredMethod("savePasscode", android.content.Context.class, String.class);
        save.setAccessible(true);
        save.invoke(null, app, "1234");
        sheet.findViewById(R.id.ivParental).performClick();
        assertEquals(Integer.valueOf(1), ChannelManager.getChannel(app, matrix.Z_PK).ZPARENTALCONTROL);
    }

    @Test
    public void imdbSwipeItemOnATitleWithNoMatchSaysNoDetails() {
        // Qwxyz Nowhere finds nothing in the catalogue, so opening its sheet must end in the
        // data_not_found toast.
        SwipeMenuListView list = clf.getView().findViewById(R.id.channelListView);
        int row = position(list, "Qwxyz Nowhere");
        // Selecting the row and idling lets the list lay it out before smoothOpenMenu opens its
        // swipe menu.
        list.setSelection(row);
        Host.idle(200);
        list.smoothOpenMenu(row);
        // The found view is the label inside the menu item, so the click goes to its parent, the
        // item itself.
        View imdb = TmdbHost.viewShowing(list, main.get().getString(R.string.IMDB_LABEL));
        ((View) imdb.getParent()).performClick();

        TmdbHost.loadedSheet("film details");
        Host.waitFor("message", () -> main.get().getString(R.string.data_not_found).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void aFilmWhoseChannelIsNoLongerStoredSaysNoDetails() {
        // The channel object is taken before the delete and stays usable in memory;
        // showTrailerDialog is called directly with it, so the sheet's lookup hits a channel the
        // database no longer has.
        ZChannel matrix = channel("The Matrix");
        ChannelManager.delete(RuntimeEnvironment.getApplication(), matrix.Z_PK);
        CommanDialogs.showTrailerDialog(main.get(), clf, new ZSeries().add("1", matrix));

        TmdbHost.loadedSheet("film details");
        Host.waitFor("message", () -> main.get().getString(R.string.data_not_found).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * Returns the adapter item of the row whose name matches exactly.
     */
    private ZChannel channel(String name) {
        ListView list = clf.getView().findViewById(R.id.channelListView);
        return (ZChannel) list.getAdapter().getItem(position(list, name));
    }

    /**
     * A linear scan over the adapter, not over the laid-out children. A missing name throws
     * AssertionError, so the test fails naming the row instead of using -1.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(((ZChannel) list.getAdapter().getItem(i)).ZNAME))
                return i;
        throw new AssertionError("no row " + name);
    }
}

/*
 * Shared static steps for the tmdb tests. It starts the local TheMovieDb server from the catalogue
 * resource, opens the first playlist to its ChannelListFragment, types a search, and finds grid
 * cards, views by text and the showing dialog. PLAYLIST is the base m3u the tests store. Every UI
 * lookup is polled through Host.waitFor with a timeout, since lists and sheets fill after
 * background work.
 */
package tv.galritec.iptv.tmdb;

import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import standin.TheMovieDb;
import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.fragments.ChannelListFragment;

/**
 * The TheMovieDb stand-in on the port of R.string.theMovieDb_url, a playlist saved through the
 * real parser, and the steps from the playlist screen to a channel list.
 */
final class TmdbHost {

    /**
     * One live channel, three films and three Dark episodes named in two styles. It ends with a
     * newline so a test can append further entries.
     */
    static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"rai1.it\" group-title=\"Live\",Rai 1\n"
            + "http://127.0.0.1:8767/live/rai1.m3u8\n"
            + "#EXTINF:-1 group-title=\"Movie Trailer\",The Matrix\n"
            + "http://127.0.0.1:8767/vod/matrix.mp4\n"
            + "#EXTINF:-1 group-title=\"Movie Trailer\",Chaplin\n"
            + "http://127.0.0.1:8767/vod/chaplin.mp4\n"
            + "#EXTINF:-1 group-title=\"Movie Trailer\",Qwxyz Nowhere\n"
            + "http://127.0.0.1:8767/vod/qwxyz.mp4\n"
            + "#EXTINF:-1 group-title=\"Series\",Dark S01 Episodio 01\n"
            + "http://127.0.0.1:8767/vod/dark-1-1.mp4\n"
            + "#EXTINF:-1 group-title=\"Series\",Dark S01 Episodio 02\n"
            + "http://127.0.0.1:8767/vod/dark-1-2.mp4\n"
            + "#EXTINF:-1 group-title=\"Series\",Dark [S02E01]\n"
            + "http://127.0.0.1:8767/vod/dark-2-1.mp4\n";

    /**
     * Only static members, so no instances.
     */
    private TmdbHost() {
    }

    /** Starts the stand-in with the test catalogue on the port the app's setting names. */
    static TheMovieDb startTheMovieDb() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port comes from R.string.theMovieDb_url, so requests the app builds from that
        // setting reach this server.
        int port = Uri.parse(app.getString(R.string.theMovieDb_url)).getPort();
        // File(URI) accepts only file URIs, so catalogue.json must be a plain file on the test
        // classpath.
        File catalogue = new File(TmdbHost.class.getResource("/tmdb/catalogue.json").toURI());
        return TheMovieDb.start(port, catalogue);
    }

    /** Taps the first playlist row and waits until its channel list is loaded. */
    static ChannelListFragment openFirstPlaylist(ActivityController<MainDrawer> main) {
        ListView list = main.get().findViewById(R.id.listView);
        // The click below needs at least one row in the adapter, so this waits for it first.
        Host.waitFor("playlist row", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        // Done only when content_frame holds a ChannelListFragment with a view and a non-empty
        // channel list. Any other fragment or an empty adapter keeps polling.
        Host.waitFor("channel list", () -> {
            Fragment f = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (!(f instanceof ChannelListFragment) || f.getView() == null)
                return false;
            ListView channels = f.getView().findViewById(R.id.channelListView);
            return channels.getAdapter() != null && channels.getAdapter().getCount() > 0;
        }, 10000);
        return (ChannelListFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Types into the channel search box. */
    static void search(ChannelListFragment clf, String text) {
        ((EditText) clf.getView().findViewById(R.id.search_my_channel)).setText(text);
        // Setting the text does not wait for the filter, so a fixed 300 ms idle lets the list and
        // grid update.
        Host.idle(300);
    }

    /** The grid card whose subtree shows this text. */
    static View card(ChannelListFragment clf, String text) {
        // Looks only at laid-out children and takes the first one whose subtree contains the text
        // as a substring. The test fails if none does within 5 s.
        ViewGroup grid = clf.getView().findViewById(R.id.rvChannels);
        AtomicReference<View> found = new AtomicReference<>();
        Host.waitFor("grid card " + text, () -> {
            for (int i = 0; i < grid.getChildCount(); i++)
                if (shows(grid.getChildAt(i), text)) {
                    found.set(grid.getChildAt(i));
                    return true;
                }
            return false;
        }, 5000);
        return found.get();
    }

    /** The first view under root that shows this text. */
    static View viewShowing(View root, String text) {
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = viewShowing(((ViewGroup) root).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }

    /**
     * Like viewShowing but with a substring match, which lets callers find multi-line or longer
     * texts by a part.
     */
    static boolean shows(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The sheet opened last. */
    static Dialog sheet() {
        // Fails at once when no dialog was created or the latest one is not showing.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing())
            throw new AssertionError("no sheet is showing");
        return d;
    }

    /** The showing sheet, once its progress indicator is off. */
    static Dialog loadedSheet(String what) {
        Dialog sheet = sheet();
        // The sheet's layout must contain R.id.mProgress; the wait ends once that view is hidden
        // or gone.
        Host.waitFor(what, () -> sheet.findViewById(R.id.mProgress).getVisibility() != View.VISIBLE, 10000);
        return sheet;
    }
}

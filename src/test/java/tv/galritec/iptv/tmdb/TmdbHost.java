package tv.galritec.iptv.tmdb;

import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.TheMovieDb;
import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.VlcSdkActivity;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.helper.ImdbManager;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.listViewAdapters.ListViewChannelListAdapter;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.services.Imdb.ImdbLoader;
import tv.galritec.iptv.services.Imdb.ImdbLoaderSearchThread;

/**
 * The TheMovieDb stand-in on the port of R.string.theMovieDb_url, a playlist saved through the
 * real parser, and the steps from the playlist screen to a channel list.
 */
final class TmdbHost {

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

    private TmdbHost() {
    }

    /** Starts the stand-in with the test catalogue on the port the app's setting names. */
    static TheMovieDb startTheMovieDb() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port = Uri.parse(app.getString(R.string.theMovieDb_url)).getPort();
        File catalogue = new File(TmdbHost.class.getResource("/tmdb/catalogue.json").toURI());
        return TheMovieDb.start(port, catalogue);
    }

    /** Static state the app keeps between tests in one JVM. */
    static void resetStatics() throws Exception {
        set(ImdbLoader.class, "movieGenre", new HashMap<>());
        set(ImdbLoader.class, "tvGenre", new HashMap<>());
        set(ImdbLoaderSearchThread.class, "movieGenre", new HashMap<>());
        set(ImdbLoaderSearchThread.class, "tvGenre", new HashMap<>());
        set(ImdbManager.class, "imbManager", null);
        VlcSdkActivity.setIsAlive(false);
        Class<?> filter = Class.forName(ListViewChannelListAdapter.class.getName() + "$FilterValue");
        set(filter, "bouquet", "");
        set(filter, "channelName", "");
        set(filter, "hasStar", false);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Saves a playlist through PlaylistManager (the real M3U parser) and waits for the result. */
    static void savePlaylist(String name, String m3u) {
        final AtomicReference<Boolean> success = new AtomicReference<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.getData().containsKey("SUCCESS"))
                    success.set(msg.getData().getBoolean("SUCCESS"));
            }
        };
        ZPlayList pl = new ZPlayList();
        pl.ZNAME = name;
        pl.ZURL = "http://127.0.0.1:8767/" + name + ".m3u";
        PlaylistManager.AddAsync(RuntimeEnvironment.getApplication(), handler, pl, ZPlayList.PLAYLIST_TYPE.MANUAL, null, m3u);
        waitFor("playlist saved", 10000, () -> success.get() != null);
        if (!success.get())
            throw new AssertionError("the playlist was not saved");
    }

    /** Taps the first playlist row and waits until its channel list is loaded. */
    static ChannelListFragment openFirstPlaylist(ActivityController<MainDrawer> main) {
        ListView list = main.get().findViewById(R.id.listView);
        waitFor("playlist row", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        waitFor("channel list", 10000, () -> {
            Fragment f = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (!(f instanceof ChannelListFragment) || f.getView() == null)
                return false;
            ListView channels = f.getView().findViewById(R.id.channelListView);
            return channels.getAdapter() != null && channels.getAdapter().getCount() > 0;
        });
        return (ChannelListFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Types into the channel search box. */
    static void search(ChannelListFragment clf, String text) {
        ((EditText) clf.getView().findViewById(R.id.search_my_channel)).setText(text);
        Host.idle(300);
    }

    /** The grid card whose subtree shows this text. */
    static View card(ChannelListFragment clf, String text) {
        ViewGroup grid = clf.getView().findViewById(R.id.rvChannels);
        AtomicReference<View> found = new AtomicReference<>();
        waitFor("grid card " + text, 5000, () -> {
            for (int i = 0; i < grid.getChildCount(); i++)
                if (shows(grid.getChildAt(i), text)) {
                    found.set(grid.getChildAt(i));
                    return true;
                }
            return false;
        });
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
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing())
            throw new AssertionError("no sheet is showing");
        return d;
    }

    static void waitFor(String what, long millis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting for " + what);
                Host.idle(100);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }
}

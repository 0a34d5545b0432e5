/*
 * Hosts the playback tests. setUp() clears the app's statics and serves classpath files under
 * /play on a free port. openChannelList() stores a playlist pointing at that server and walks from
 * the launcher to its channel list, where the other helpers find, tap and inspect rows. url() and
 * playlistText() read the server's port, so they work only between setUp() and tearDown().
 * player() and playing() reach a VlcSdkActivity's or fragment's VLCPlayerManager by reflection, so
 * tests can wait for playback.
 */
package tv.galritec.iptv.play;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.VlcSdkActivity;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.helper.VLCPlayerManager;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZPlayList;

/**
 * The playback tests' host: a small HTTP server on 127.0.0.1 serving the stream files under
 * src/test/resources/play/ (any other path answers 404), a stored playlist of its streams and the
 * steps from the launcher to that playlist's channel list.
 */
final class PlayHost {

    /**
     * Port 0 lets the system pick a free port, which url() reads back.
     */
    private static HttpServer server;

    private PlayHost() {
    }

    /** Fresh app statics, then the stream server. */
    static void setUp() throws Exception {
        Host.resetStatics();
        server = Host.serve(0, PlayHost::resource);
    }

    static void tearDown() {
        if (server != null) {
            // Stops at once, with no grace period for open exchanges. Clearing the field makes a
            // later url() fail instead of naming a closed server.
            server.stop(0);
            server = null;
        }
        // The alive flag is set through a static call, so it is cleared here to keep it from
        // reaching the next test.
        VlcSdkActivity.setIsAlive(false);
    }

    /** The next activity the app asked to start, or null. */
    static Intent nextStarted() {
        // Each call removes the request it returns from Robolectric's queue, so two calls give two
        // different intents.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Live One, Live Two (HLS) and Broken (a missing stream), in the bouquet "News". */
    static String playlistText() {
        return "#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"one.it\" group-title=\"News\",Live One\n" + url("/live.m3u8") + "\n"
                + "#EXTINF:-1 tvg-id=\"two.it\" group-title=\"News\",Live Two\n" + url("/live.m3u8?two") + "\n"
                + "#EXTINF:-1 tvg-id=\"broken.it\" group-title=\"News\",Broken\n" + url("/missing.m3u8") + "\n";
    }

    /** Stores the playlist, starts the app from the launcher and opens the playlist's channels. */
    static ChannelListFragment openChannelList() {
        // Billing and the stored playlist are in place before the launcher start, so the first
        // screen can list the playlist.
        Host.installBilling();
        Host.storePlaylist("Streams", url("/streams.m3u"), ZPlayList.PLAYLIST_TYPE.MANUAL, playlistText(), 10000);
        final ActivityController<MainDrawer> main = Host.startFromLauncher(Host.launcherIntent());
        final ListView playlists = (ListView) main.get().findViewById(R.id.listView);
        Host.waitFor("playlist row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return playlists.getAdapter() != null && playlists.getAdapter().getCount() > 0;
            }
        }, 10000);
        playlists.performItemClick(new View(main.get()), 0, 0);
        // A one-element array lets the anonymous Callable hand the fragment out, since a captured
        // local must be final.
        final ChannelListFragment[] list = new ChannelListFragment[1];
        Host.waitFor("channel list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (!(shown instanceof ChannelListFragment) || shown.getView() == null) {
                    return false;
                }
                list[0] = (ChannelListFragment) shown;
                ListView rows = (ListView) shown.getView().findViewById(R.id.channelListView);
                // Waiting for Broken's row, not just for an adapter, makes sure the stored
                // channels have been listed.
                return rows.getAdapter() != null && position(rows, "Broken") >= 0;
            }
        }, 15000);
        return list[0];
    }

    static int position(ListView rows, String name) {
        // Only ZChannel items count, matched on ZNAME, and -1 means the name is not listed.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof ZChannel && name.equals(((ZChannel) item).ZNAME)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the channel's row (not its star). */
    static void tapChannel(ChannelListFragment list, String name) {
        ListView rows = (ListView) list.getView().findViewById(R.id.channelListView);
        int position = position(rows, name);
        // Passes the row position as the id too; performItemClick hands both to the list's
        // listener.
        rows.performItemClick(new View(list.getActivity()), position, position);
        Host.idle(100);
    }

    static ZChannel channel(ChannelListFragment list, String name) {
        ListView rows = (ListView) list.getView().findViewById(R.id.channelListView);
        return (ZChannel) rows.getAdapter().getItem(position(rows, name));
    }

    static void click(ChannelListFragment list, int id) {
        list.getView().findViewById(id).performClick();
        Host.idle(100);
    }

    static boolean visible(ChannelListFragment list, int id) {
        return list.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The player a VlcSdkActivity or ChannelListFragment plays through. */
    static VLCPlayerManager player(Object owner) {
        try {
            // Only fields declared by the owner's own class are searched, not inherited ones. The
            // first field of exactly VLCPlayerManager type is returned, even if its value is null.
            for (Field field : owner.getClass().getDeclaredFields()) {
                if (field.getType() == VLCPlayerManager.class) {
                    field.setAccessible(true);
                    return (VLCPlayerManager) field.get(owner);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        // An owner with no such field fails the test instead of returning null.
        throw new AssertionError("no player in " + owner);
    }

    static Callable<Boolean> playing(final Object owner) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The field is read afresh at every call, so a player assigned after this Callable
                // was made is still seen.
                return player(owner).isPlaying();
            }
        };
    }

    private static byte[] resource(String path) throws IOException {
        // Request paths map onto the classpath under /play, e.g. /live.m3u8 to /play/live.m3u8;
        // null marks a file that is not served.
        InputStream in = PlayHost.class.getResourceAsStream("/play" + path);
        if (in == null || path.contains("..")) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
    }
}

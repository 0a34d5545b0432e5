/*
 * Gives the playlist tests a local HTTP server whose answers come from the shared files map, plus
 * helpers that start MainDrawer with chosen purchases, work its views and read back ZPLAYLIST and
 * ZCHANNEL rows. setUp must run before start: it resets the app's statics, refills files from
 * classpath resources and binds the server once, on the port taken from the app's country URL.
 * tearDown stops the server and clears the spinner property, so the next setUp binds a fresh one.
 * The server's handler reads files on every request, so a test may replace an entry after setUp
 * and later requests get the new body.
 */
package tv.galritec.iptv.playlists;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.SplashScreen;
import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.db.DBInstance;

/**
 * The playlist tests' device and network: a static file server on the port of the app's URL
 * settings (playlists, country lists, the Rytec channel list), app start-up with fresh
 * singletons, and reads of the screen and the database.
 */
final class PlaylistsHost {

    /** Files served by the static server, by path; tests may replace them. */
    static final Map<String, String> files = new ConcurrentHashMap<>();

    /**
     * Bound lazily by setUp and nulled by tearDown; while it is non-null, setUp does not bind the
     * port a second time.
     */
    private static HttpServer server;

    private PlaylistsHost() {
    }

    /**
     * Reads the whole resource under /playlists/ as UTF-8 text, since the "\\A" delimiter only
     * matches at the start of input and next() therefore returns everything; a missing resource
     * makes the Scanner constructor throw NullPointerException, which is not turned into an
     * AssertionError.
     */
    static String resource(String path) {
        try (InputStream in = PlaylistsHost.class.getResourceAsStream("/playlists/" + path)) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Resolves the resource's URL to a File; any failure, including a missing resource or a URI
     * that does not name a file, surfaces as an AssertionError.
     */
    static File resourceFile(String path) {
        try {
            return new File(PlaylistsHost.class.getResource("/playlists/" + path).toURI());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Resets the app's singletons and serves the test's www/ files on the settings' port. */
    static void setUp() throws Exception {
        // a device tells the spinner's listener of a selection after laying the spinner out
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Statics are reset before the files are seeded, so start() later builds fresh singletons.
        Host.resetStatics();
        files.clear();
        // Each entry is keyed by its request path with a leading slash, e.g. "lists/news.m3u"
        // becomes "/lists/news.m3u", and holds the www/ resource of the same name.
        for (String path : new String[]{"lists/news.m3u", "countries/it.m3u", "rytec/channels.xml"}) {
            files.put("/" + path, resource("www/" + path));
        }
        if (server == null) {
            // The port comes from the URL the app builds for country "it", so the server answers
            // on the same port the app's settings request; a URL without an explicit port gives -1
            // here.
            int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.m38_country_url, "it")).getPort();
            // The map is read at request time, so later changes to files are served; a path not in
            // the map yields null.
            server = Host.serve(port, path -> {
                String body = files.get(path);
                return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            });
        }
    }

    static void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static MainDrawer start() {
        return start(Host.launcherIntent());
    }

    /**
     * Starts the app from this intent (the launcher's or a link), with these one-time products
     * bought, and closes the cookie notice.
     */
    static MainDrawer start(Intent intent, String... owned) {
        // Clearing MyBillingInfo's cached instance makes the start-up check load the purchases set
        // below instead of those of an earlier test.
        Host.setStatic(MyBillingInfo.class, "billingInfo", null);
        PlayBillingStandIn billing = Host.installBilling();
        // Each SKU is marked owned as a one-time ("inapp") product before the activity starts, so
        // the purchase check made at start-up already sees it.
        for (String sku : owned) {
            billing.setOwned(sku, "inapp");
        }
        ActivityController<MainDrawer> main = Host.startFromLauncher(intent);
        // Only dialogs that are showing and whose texts contain "Cookies" are dismissed; any other
        // dialog stays up for the test to inspect.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && Host.texts(d.getWindow().getDecorView()).contains("Cookies")) {
                d.dismiss();
            }
        }
        Host.idle(100);
        return main.get();
    }

    static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
    }

    static Fragment shown(MainDrawer main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        Host.idle(100);
    }

    /** Lays the list out so its rows exist, and returns the row view shown at this position. */
    static View row(ListView list, int position) {
        // Measuring and laying out at a fixed 1080 by 4000 size makes the ListView create its
        // child views without a window; rows that do not fit in 4000 px are not created and
        // getChildAt returns null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Children are indexed from the first visible row: position 5 with first visible position
        // 0 is child 5.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void clickRow(ListView list, int position) {
        // The adapter's own id is passed, so the item-click listener gets the same id a real tap
        // would give.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        Host.idle(100);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Rows of a query on the app's database, each as its columns' text joined by '|'. */
    static List<String> query(String sql, String... args) {
        // A new helper per call, closed in finally, so each query reads what the app has written
        // so far.
        DBInstance db = new DBInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase sqlite = db.getReadableDatabase();
        List<String> rows = new ArrayList<>();
        try (Cursor c = sqlite.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(sb.toString());
            }
        } finally {
            sqlite.close();
            db.close();
        }
        return rows;
    }

    static List<String> playlists() {
        // Ordering by Z_PK lists playlists in the order their rows were inserted.
        return query("SELECT ZNAME, ZTYPE, ZURL FROM ZPLAYLIST ORDER BY Z_PK");
    }

    /** The stored rows of the playlist with this name: name, bouquet, channel id, logo. */
    static List<String> channels(String playlist) {
        return query("SELECT c.ZNAME, c.ZBOUQUET, c.ZCHANNELID, c.ZLOGOURL FROM ZCHANNEL c"
                + " JOIN ZPLAYLIST p ON c.ZPLAYLIST = p.Z_PK WHERE p.ZNAME = ? ORDER BY c.ZDISPLAYORDER", playlist);
    }
}

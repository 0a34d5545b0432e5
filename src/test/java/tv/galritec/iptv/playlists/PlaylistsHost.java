package tv.galritec.iptv.playlists;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.SplashScreen;
import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.db.DBInstance;
import tv.galritec.iptv.helper.CachedResources;
import tv.galritec.iptv.helper.ChannelServiceIdManager;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.helper.SharedPreferencesManager;
import tv.galritec.iptv.model.ZPlayList;

/**
 * The playlist tests' device and network: a static file server on the port of the app's URL
 * settings (playlists, country lists, the Rytec channel list), app start-up with fresh
 * singletons, and reads of the screen and the database.
 */
final class PlaylistsHost {

    /** Files served by the static server, by path; tests may replace them. */
    static final Map<String, String> files = new ConcurrentHashMap<>();

    private static HttpServer server;

    private PlaylistsHost() {
    }

    static String resource(String path) {
        try (InputStream in = PlaylistsHost.class.getResourceAsStream("/playlists/" + path)) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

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
        ReflectionHelpers.setStaticField(ChannelServiceIdManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CachedResources.class, "instance", null);
        SharedPreferencesManager.settings = null;
        SharedPreferencesManager.init(RuntimeEnvironment.getApplication());
        files.clear();
        for (String path : new String[]{"lists/news.m3u", "countries/it.m3u", "rytec/channels.xml"}) {
            files.put("/" + path, resource("www/" + path));
        }
        if (server == null) {
            int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.m38_country_url, "it")).getPort();
            server = bind(port);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String body = files.get(exchange.getRequestURI().getPath());
                    byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(bytes);
                    }
                }
            });
            server.start();
        }
    }

    static void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Other builds may hold the port for a moment: retry binding for up to a minute. */
    private static HttpServer bind(int port) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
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
        ReflectionHelpers.setStaticField(MyBillingInfo.class, "billingInfo", null);
        PlayBillingStandIn billing = Host.installBilling();
        for (String sku : owned) {
            billing.setOwned(sku, "inapp");
        }
        ActivityController<MainDrawer> main = Host.startFromLauncher(intent);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            List<String> texts = new ArrayList<>();
            texts(d.getWindow().getDecorView(), texts);
            if (d.isShowing() && texts.contains("Cookies")) {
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

    /** Stores a playlist of this type through PlaylistManager, as the forms do. */
    static ZPlayList store(String name, String url, ZPlayList.PLAYLIST_TYPE type, String m3u) {
        final Boolean[] done = new Boolean[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.getData().containsKey("SUCCESS")) {
                    done[0] = msg.getData().getBoolean("SUCCESS");
                }
            }
        };
        ZPlayList pl = new ZPlayList();
        pl.ZNAME = name;
        pl.ZURL = url;
        PlaylistManager.AddAsync(RuntimeEnvironment.getApplication(), handler, pl, type, null, m3u);
        waitFor("playlist stored", () -> done[0] != null);
        if (!done[0]) {
            throw new AssertionError("playlist not stored");
        }
        return pl;
    }

    static Fragment shown(MainDrawer main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Host.idle(100);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        Host.idle(100);
    }

    /** The texts of the dialog shown last (title, message, buttons), or an empty list. */
    static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            texts(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Rows of a query on the app's database, each as its columns' text joined by '|'. */
    static List<String> query(String sql, String... args) {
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
        return query("SELECT ZNAME, ZTYPE, ZURL FROM ZPLAYLIST ORDER BY Z_PK");
    }

    /** The stored rows of the playlist with this name: name, bouquet, channel id, logo. */
    static List<String> channels(String playlist) {
        return query("SELECT c.ZNAME, c.ZBOUQUET, c.ZCHANNELID, c.ZLOGOURL FROM ZCHANNEL c"
                + " JOIN ZPLAYLIST p ON c.ZPLAYLIST = p.Z_PK WHERE p.ZNAME = ? ORDER BY c.ZDISPLAYORDER", playlist);
    }
}

/*
 * Test helpers that drive the app under Robolectric. installBilling sets the package signature and
 * answers Play's billing bind intent with a prepared billing service. startFromLauncher runs
 * SplashScreen until it starts another activity, then builds MainDrawer from that intent. screen,
 * texts and dialogTexts flatten view trees into strings for assertions. idle and waitFor step the
 * main looper while real time passes, so work from other threads can post its results.
 * resetStatics, storePlaylist and serve give a test fresh static state, a stored playlist and a
 * local HTTP server.
 */
package tv.galritec.iptv;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.birbit.android.jobqueue.JobManager;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.helper.CachedResources;
import tv.galritec.iptv.helper.ChannelServiceIdManager;
import tv.galritec.iptv.helper.EpgManager;
import tv.galritec.iptv.helper.ImdbManager;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.helper.SharedPreferencesManager;
import tv.galritec.iptv.helper.TheJobManager;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.listViewAdapters.ListViewChannelListAdapter;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.services.Imdb.ImdbLoader;
import tv.galritec.iptv.services.Imdb.ImdbLoaderSearchThread;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the device: binds Play's billing service stand-in, starts activities the way the
 * launcher does, follows the intents they start and reads what the screen shows.
 */
public final class Host {

    private Host() {
    }

    /**
     * Signs the installed package with a local certificate, as every installed app is signed, and
     * binds the billing stand-in (nothing owned) with the app's own products in its catalogue.
     */
    public static PlayBillingStandIn installBilling() {
        Application app = RuntimeEnvironment.getApplication();
        // The signatures array is replaced on the package info the shadow package manager holds
        // for this app, so code that reads the app's signatures finds exactly one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        Resources r = app.getResources();
        PlayBillingStandIn billing = new PlayBillingStandIn();
        // Every id in purchase_products becomes an "inapp" entry and every id in
        // subscription_products a "subs" entry, so each product the app's resources list is
        // present in the catalogue.
        for (String sku : r.getStringArray(R.array.purchase_products)) {
            billing.addProduct(sku, "inapp", sku, sku, 1990000, "EUR", null);
        }
        for (String sku : r.getStringArray(R.array.subscription_products)) {
            billing.addProduct(sku, "subs", sku, sku, 990000, "EUR", "P1M");
        }
        // A bindService call with this action and package is answered with billing as the bound
        // service, under a component name in the com.android.vending package.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayBillingStandIn.class.getName()), billing);
        return billing;
    }

    /** Lets the main looper (and the tasks it waits for) run for the given time. */
    public static void idle(long millis) {
        // The body always runs at least once, so idle(0) still runs one step. Each step moves the
        // looper clock 50 ms but sleeps only 10 ms of real time, so the clock runs ahead of real
        // time and posted delays come due sooner.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep lets worker threads progress and post to the main looper before
                // the next step. An interrupt is re-flagged, and the loop still runs until its end
                // time.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Starts SplashScreen from the launcher and follows it to the activity it opens. */
    public static ActivityController<MainDrawer> startFromLauncher(Intent launch) {
        // setup takes SplashScreen through create, start and resume. The looper is then idled in
        // 200 ms slices, for up to ten seconds of real time, until some activity has been started.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, launch).setup();
        Intent next = null;
        long end = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < end) {
            idle(200);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("SplashScreen opened nothing");
        }
        // Starting the next activity is not enough; SplashScreen must also be finishing, or the
        // helper fails.
        if (!splash.get().isFinishing()) {
            throw new AssertionError("SplashScreen did not finish");
        }
        // MainDrawer is built from the exact intent SplashScreen started, so any extras it set
        // arrive. The 300 ms idle lets work posted during setup run before the caller looks.
        ActivityController<MainDrawer> main = Robolectric.buildActivity(MainDrawer.class, next).setup();
        idle(300);
        return main;
    }

    /** The launcher's intent for SplashScreen. */
    public static Intent launcherIntent() {
        // ACTION_MAIN with CATEGORY_LAUNCHER is what a launcher sends, and setClassName pins the
        // component to SplashScreen in this application's package.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
    }

    /** The visible texts and, as "#id", the ids of visible clickable views, in screen order. */
    public static List<String> screen(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out, true);
        return out;
    }

    /** The visible texts under this view, in screen order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, false);
        return out;
    }

    /** The texts of the dialog shown last (title, message, buttons) if it is showing, else none. */
    public static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : new ArrayList<String>();
    }

    /**
     * Walks depth-first, each parent before its children and children in index order; this is the
     * "screen order" the helpers mean. A view that is not VISIBLE hides its whole subtree, but
     * view bounds are not checked.
     */
    private static void collect(View v, List<String> out, boolean ids) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        // Only clickable views with a positive id are named; a clickable button with id
        // playlist_add adds "#playlist_add". A clickable TextView adds its text first, then its
        // id.
        if (ids && v.isClickable() && v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                out.add("#" + v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
                // views with generated ids have no name
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out, ids);
            }
        }
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void waitFor(String what, Callable<Boolean> condition, long timeoutMillis) {
        // The condition is checked before any idling, so one that already holds returns at once. A
        // check follows every idle, so a condition met during the last idle still passes.
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                idle(100);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /**
     * Reads a static field by name through ReflectionHelpers, private ones included. A misspelt
     * name fails only at run time.
     */
    public static Object getStatic(Class<?> c, String name) {
        return ReflectionHelpers.getStaticField(c, name);
    }

    public static void setStatic(Class<?> c, String name, Object value) {
        ReflectionHelpers.setStaticField(c, name, value);
    }

    /**
     * Puts the app's static holders, which outlive a test's Application in one JVM, back to their
     * first state, and points those that hold a Context at this test's Application.
     * ParentalControlManager's instance holds no state and is kept; MyManager.manager (the licence
     * thread) is cleared only by the test that needs a fresh one.
     */
    public static void resetStatics() {
        // Where a holder is re-initialised, the old one is dropped first: the previous JobManager
        // is stopped and cleared before TheJobManager.init. Both SharedPreferencesManager fields
        // are cleared before SharedPreferencesManager.init with this test's Application.
        Application app = RuntimeEnvironment.getApplication();
        setStatic(MyBillingInfo.class, "billingInfo", null);
        MyBillingInfo.needToRefreshData = false;
        Utility.isAndroidTv = false;
        setStatic(EventBus.class, "defaultInstance", null);
        VlcSdkActivity.setIsAlive(false);
        Object jobs = getStatic(TheJobManager.class, "theJobManager");
        if (jobs != null) {
            // Stopping the earlier test's JobManager before dropping the reference keeps its
            // worker threads from running jobs against an Application that has ended.
            ReflectionHelpers.<JobManager>getField(jobs, "jobManager").stop();
            setStatic(TheJobManager.class, "theJobManager", null);
        }
        TheJobManager.init(app);
        setStatic(SharedPreferencesManager.class, "settings", null);
        setStatic(SharedPreferencesManager.class, "channelDetails", null);
        SharedPreferencesManager.init(app);
        setStatic(ChannelServiceIdManager.class, "instance", null);
        setStatic(CachedResources.class, "instance", null);
        EpgManager.clearLoadedChannelCache();
        EpgManager.clearCheckingChannelCache();
        // The genre maps get new empty HashMaps, so entries filled in by an earlier test are gone.
        setStatic(ImdbLoader.class, "movieGenre", new HashMap<>());
        setStatic(ImdbLoader.class, "tvGenre", new HashMap<>());
        setStatic(ImdbLoaderSearchThread.class, "movieGenre", new HashMap<>());
        setStatic(ImdbLoaderSearchThread.class, "tvGenre", new HashMap<>());
        setStatic(ImdbManager.class, "imbManager", null);
        // FilterValue is a nested class, loaded by its binary name (the outer class name plus
        // "$FilterValue"). Its bouquet, channelName and hasStar are set back to "", "" and false.
        Class<?> filter = ReflectionHelpers.loadClass(Host.class.getClassLoader(),
                ListViewChannelListAdapter.class.getName() + "$FilterValue");
        setStatic(filter, "bouquet", "");
        setStatic(filter, "channelName", "");
        setStatic(filter, "hasStar", false);
    }

    /**
     * Stores a playlist of this type through PlaylistManager, as the forms do, and waits for its
     * final message (progress messages carry no SUCCESS).
     */
    public static ZPlayList storePlaylist(String name, String url, ZPlayList.PLAYLIST_TYPE type, String text,
                                          long timeoutMillis) {
        // done[0] stays null until a message carrying SUCCESS arrives, and then holds that
        // Boolean. The handler runs on the main looper, which waitFor steps on this thread, so no
        // locking is needed to read it.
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
        PlaylistManager.AddAsync(RuntimeEnvironment.getApplication(), handler, pl, type, null, text);
        waitFor("playlist stored", () -> done[0] != null, timeoutMillis);
        // A final message with SUCCESS false fails here, and no final message within timeoutMillis
        // fails inside waitFor.
        if (!done[0]) {
            throw new AssertionError("playlist not stored");
        }
        return pl;
    }

    /** Other builds may hold a port for a moment: retries the bind for up to a minute. */
    public static <T> T retryBind(Callable<T> bind) throws Exception {
        // Only BindException is retried, every 500 ms until 60 s have passed. Any other exception,
        // and a BindException after the deadline, reaches the caller.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return bind.call();
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** The body served for a path, or null for a 404. */
    public interface Files {
        byte[] get(String path) throws IOException;
    }

    /** Serves the bytes files gives for each path on 127.0.0.1:port (0: any free port). */
    public static HttpServer serve(int port, Files files) throws Exception {
        return retryBind(() -> {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.createContext("/", exchange -> {
                byte[] body = files.get(exchange.getRequestURI().getPath());
                // A null body gives a 404 with length -1, meaning no body; otherwise a 200 with
                // the exact length, so 12 bytes send a Content-Length of 12. getPath excludes the
                // query, so "/a?x=1" asks files for "/a".
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            s.start();
            return s;
        });
    }
}

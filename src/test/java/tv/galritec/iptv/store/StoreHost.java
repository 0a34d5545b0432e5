/*
 * Shared helpers for the store, billing, licence and start-up tests: reading views and strings,
 * following started activities, waiting for the store list, reading and clicking its rows,
 * pressing dialog buttons, reading the tracker's hits, and writing playlists straight into the
 * database. Each wait checks first, then calls Host.idle between checks until a wall-clock
 * deadline, so a step that never happens ends in a timeout failure, a null result or an empty
 * adapter rather than a hang.
 */
package tv.galritec.iptv.store;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.galritec.iptv.Host;
import tv.galritec.iptv.IPTVApp;
import tv.galritec.iptv.R;
import tv.galritec.iptv.db.DBInstance;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the store, billing, licence and start-up tests. */
final class StoreHost {

    private StoreHost() {
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Builds the activity the intent names, once an activity has started it. */
    static <T extends Activity> ActivityController<T> follow(Class<T> type, long timeoutMs) {
        Intent next = nextStarted(timeoutMs);
        // Fails, printing the intent it got, when no activity started within the timeout or the
        // intent names another class.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
        }
        // setup() takes the new activity through create, start and resume, with the followed
        // intent as its intent.
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The next activity intent started, waiting while the main looper runs. */
    static Intent nextStarted(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // getNextStartedActivity removes the intent from the application's queue, so each started
        // activity is returned only once; it is checked before the first idle, so an activity
        // already started costs no wait.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next == null && System.currentTimeMillis() < end) {
            Host.idle(100);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    /** Opens the store and waits until its list is filled from the billing service. */
    static ActivityController<StoreActivity> openStore(Intent intent) {
        ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class, intent).setup();
        long end = System.currentTimeMillis() + 10000;
        // The adapter stays null until the store has loaded; this returns after 10 s even if it is
        // still null.
        while (storeList(store.get()).getAdapter() == null && System.currentTimeMillis() < end) {
            Host.idle(100);
        }
        return store;
    }

    static ListView storeList(StoreActivity store) {
        // R.id.store_content must hold a ListFragment, or the cast throws ClassCastException.
        ListFragment f = (ListFragment) store.getSupportFragmentManager().findFragmentById(R.id.store_content);
        return f.getListView();
    }

    /** Each store row as "title | price text". */
    static List<String> storeRows(StoreActivity store) {
        ListView list = storeList(store);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A null adapter gives an empty list instead of an exception.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh with no view to reuse, so rows outside the visible area are
            // read as well, e.g. "ads_free | EUR 1.99".
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvTitle)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvDescription)).getText());
        }
        return rows;
    }

    static void clickRow(StoreActivity store, String sku) {
        ListView list = storeList(store);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tvTitle)).getText().toString().equals(sku)) {
                // The row's position is passed as its id too.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // No row titled with the SKU fails the test.
        throw new AssertionError("no row " + sku);
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    static void pressDialogButton(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Host.idle(100);
    }

    static List<Map<String, String>> trackerHits() {
        Tracker tracker = ((IPTVApp) RuntimeEnvironment.getApplication()).getDefaultTracker();
        return tracker.getSentHits();
    }

    /** Stores playlists directly, as a earlier load would have left them. */
    static void addPlaylists(Context context, int count) {
        DBInstance db = new DBInstance(context);
        SQLiteDatabase w = db.getWritableDatabase();
        try {
            for (int i = 0; i < count; i++) {
                ContentValues v = new ContentValues();
                v.put("ZNAME", "list " + i);
                v.put("ZURL", "http://127.0.0.1/" + i + ".m3u");
                v.put("ZTYPE", 0);
                w.insert("ZPLAYLIST", null, v);
            }
        } finally {
            w.close();
            db.close();
        }
    }
}

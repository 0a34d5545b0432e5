/*
 * Drives the channel list the way a user would, inside Robolectric. storePlaylist parses a bundled
 * resource into the database. open starts the launcher activity with the chosen subscriptions
 * owned, then taps the playlist row through tapPlaylist. The remaining helpers find rows by
 * channel name, lay out the ListView so its rows exist, and click rows or swipe-menu items. stored
 * and storedNames read back through PlaylistManager rather than the adapter, so tests check what
 * was persisted. pin and deliver share the static lastAsked intent: pin must run first, and
 * deliver replays the PIN screen's result into the activity that asked for it.
 */
package tv.galritec.iptv.channels;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.android.vending.billing.PlayBillingStandIn;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.listViewAdapters.ListViewChannelListAdapter;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.parentalControl.PinLockActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stores a playlist through the real parser and PlaylistManager, starts the app and opens the
 * playlist's channel list with a row tap, as the user does.
 */
final class ChannelsHost {

    private ChannelsHost() {
    }

    /** Parses and stores the test resource as a pasted playlist; returns its Z_PK. */
    static long storePlaylist(String name, String resource) throws Exception {
        // Host.resetStatics runs before every store, so each test that begins here starts from the
        // same reset state and not from what an earlier test left behind.
        Host.resetStatics();
        String text;
        try (InputStream in = ChannelsHost.class.getResourceAsStream(resource)) {
            // "\\A" matches only the start of input, so a Scanner with that delimiter returns the
            // whole stream as one token; an empty resource makes next() throw
            // NoSuchElementException.
            text = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        // The Z_PK of the returned playlist is the key tests later pass to stored and storedNames.
        return Host.storePlaylist(name, null, ZPlayList.PLAYLIST_TYPE.COPYPASTE, text, 15000).Z_PK;
    }

    /**
     * Starts the app from the launcher (with these subscriptions bought) and taps the playlist
     * row; returns the shown channel list.
     */
    static ChannelListFragment open(String playlistName, String... subscriptions) {
        PlayBillingStandIn billing = Host.installBilling();
        // Each SKU is marked owned with type "subs" before the activity starts, so the
        // subscriptions are already in place when MainDrawer comes up.
        for (String sku : subscriptions) {
            billing.setOwned(sku, "subs");
        }
        ActivityController<MainDrawer> main = Host.startFromLauncher(Host.launcherIntent());
        return tapPlaylist(main.get(), playlistName);
    }

    static ChannelListFragment tapPlaylist(final MainDrawer activity, String playlistName) {
        ListView playlists = (ListView) activity.findViewById(R.id.listView);
        // The loop keeps the last row with a matching name, not the first. A missing name fails
        // with an AssertionError instead of clicking row -1.
        int position = -1;
        for (int i = 0; i < playlists.getAdapter().getCount(); i++) {
            if (playlistName.equals(((ZPlayList) playlists.getAdapter().getItem(i)).ZNAME)) {
                position = i;
            }
        }
        if (position < 0) {
            throw new AssertionError("no playlist row " + playlistName);
        }
        click(playlists, position);
        // The wait only succeeds when the content frame holds a ChannelListFragment whose view has
        // the filter view and at least one channel row, and the activity shows the filter button.
        // A playlist with no channels therefore never satisfies it within the 15000 limit.
        Host.waitFor("channel list loaded", new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return f instanceof ChannelListFragment && f.getView() != null
                        && f.getView().findViewById(R.id.filterView) != null
                        && channels(f).getCount() > 0 && activity.findViewById(R.id.filterButtonView) != null;
            }
        }, 15000);
        // The fragment is looked up again rather than carried out of the callable, which returns
        // the one the wait just accepted.
        return (ChannelListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.channelListView);
    }

    static ListViewChannelListAdapter channels(Fragment f) {
        ListAdapter a = list(f).getAdapter();
        // The ListView's adapter is a WrapperListAdapter, so the app's adapter is unwrapped here;
        // an unwrapped adapter would make this cast throw ClassCastException.
        return (ListViewChannelListAdapter) ((WrapperListAdapter) a).getWrappedAdapter();
    }

    /** The adapter position of the first row with this name, or -1. */
    static int position(Fragment f, String name) {
        ListViewChannelListAdapter a = channels(f);
        // This returns the first match, unlike tapPlaylist, which keeps the last. The -1 for no
        // match becomes null in channel, but a negative child index in row.
        for (int i = 0; i < a.getCount(); i++) {
            if (name.equals(a.getItem(i).ZNAME)) {
                return i;
            }
        }
        return -1;
    }

    static ZChannel channel(Fragment f, String name) {
        int p = position(f, name);
        return p < 0 ? null : channels(f).getItem(p);
    }

    /** Lays the list out so its rows exist, and returns the row view shown at this position. */
    static View row(ListView list, int position) {
        // Exact specs of 1080 by 20000 pixels make the list tall enough to lay out every row of a
        // short playlist as a child. getChildAt counts from the first visible position, so a row
        // outside the laid-out range gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void click(ListView list, int position) {
        View row = row(list, position);
        // performItemClick runs the list's item-click listener as a tap would. Host.idle(200) then
        // lets posted work run before the caller checks the results.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        Host.idle(200);
    }

    /** Opens the row's swipe menu and taps the item with this title. */
    static void swipeAction(Fragment f, String channel, String title) {
        SwipeMenuListView list = (SwipeMenuListView) list(f);
        int position = position(f, channel);
        // Laying out first ensures the row view exists; it must be a SwipeMenuLayout for its menu
        // view to be searched.
        SwipeMenuLayout row = (SwipeMenuLayout) row(list, position);
        list.smoothOpenMenu(position);
        ViewGroup menu = row.getMenuView();
        if (menu == null) {
            throw new AssertionError("no swipe menu on " + channel);
        }
        // Each menu child is one item's ViewGroup. The whole item is clicked when one of its
        // TextViews shows exactly the title, so an item with no matching text is never found.
        for (int i = 0; i < menu.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) menu.getChildAt(i);
            for (int j = 0; j < item.getChildCount(); j++) {
                View v = item.getChildAt(j);
                if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
                    item.performClick();
                    Host.idle(200);
                    return;
                }
            }
        }
        throw new AssertionError("no swipe item " + title + " on " + channel);
    }

    /** The channel as stored in the database. */
    static ZChannel stored(long playlist, String name) {
        // The database is read through PlaylistManager, so assertions see persisted values, not
        // adapter state; null means no stored channel has the name.
        for (ZChannel c : PlaylistManager.getChannels(RuntimeEnvironment.getApplication(), playlist)) {
            if (name.equals(c.ZNAME)) {
                return c;
            }
        }
        return null;
    }

    /** Names of the stored channels, in their display order. */
    static List<String> storedNames(long playlist) {
        List<String> out = new ArrayList<>();
        for (ZChannel c : PlaylistManager.getChannels(RuntimeEnvironment.getApplication(), playlist)) {
            out.add(c.ZNAME);
        }
        return out;
    }

    /**
     * Runs the PIN screen the list asked for: each code is typed and confirmed in turn; the
     * screen's result goes back to the list. Returns the PIN screen.
     */
    static PinLockActivity pin(Activity host, String... codes) {
        // This takes the next start-for-result that Robolectric recorded for host. The failure
        // message carries the latest toast, which shows what the app said instead of asking for a
        // PIN.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        if (asked == null || !PinLockActivity.class.getName().equals(asked.intent.getComponent().getClassName())) {
            throw new AssertionError("no PIN screen asked for: " + (asked == null ? null : asked.intent)
                    + ", last message: " + ShadowToast.getTextOfLatestToast());
        }
        // setup() takes the PIN activity through create, start and resume with the requested
        // intent, so it reads the same extras the list sent.
        PinLockActivity pin = Robolectric.buildActivity(PinLockActivity.class, asked.intent).setup().get();
        // Codes are typed and confirmed in order: the tests pass two equal codes to set a passcode
        // up and one code to unlock.
        for (String code : codes) {
            ((EditText) pin.findViewById(R.id.pinInput)).setText(code);
            pin.findViewById(R.id.pinOk).performClick();
        }
        // lastAsked is saved before any delivery, so a later deliver call, for example after
        // onBackPressed, replays the result for this same request.
        lastAsked = asked.intent;
        // Only a finished screen has a result to hand back. A screen still open after a wrong PIN
        // is returned so the caller can keep driving it.
        if (pin.isFinishing()) {
            deliver(host, pin);
        }
        return pin;
    }

    /**
     * The intent of the most recent PIN request; it is null until pin has run, and deliver needs
     * it to match the result to that request.
     */
    private static Intent lastAsked;

    /** Hands the finished PIN screen's result back to the list that asked for it. */
    static void deliver(Activity host, PinLockActivity pin) {
        // The result code and intent that the PIN activity set are delivered to host as the answer
        // to lastAsked; idling afterwards lets the list act on it.
        shadowOf(host).receiveResult(lastAsked, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        Host.idle(200);
    }
}

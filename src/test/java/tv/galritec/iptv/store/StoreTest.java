/*
 * Drives StoreActivity and PurchaseActivity against the billing object from Host.installBilling,
 * with owned products set before or during each test. The assertions cover the rows shown, the
 * toasts, the tracker's hits, MyBillingInfo.needToRefreshData and the gate on adding playlists.
 * buyWhenReady is the common path from a clicked row to a pressed buy button. hasHit scans every
 * hit sent so far, so it can match hits from earlier in the same test.
 */
package tv.galritec.iptv.store;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;

import com.android.vending.billing.PlayBillingStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.PurchaseActivity;
import tv.galritec.iptv.R;
import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.fragments.PlayListFragment;
import tv.galritec.iptv.helper.PlaylistManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store (products, subscriptions, owned state) and buying from it. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void setUp() {
        Host.resetStatics();
    }

    @Test
    public void storeFromTheDrawerListsProductsAndSubscriptionsWithOwnedState() {
        PlayBillingStandIn billing = Host.installBilling();
        billing.setOwned("playlist_multiple", "inapp");
        billing.setOwned("epg_subscription", "subs");
        ActivityController<MainDrawer> main = Host.startFromLauncher(Host.launcherIntent());

        NavigationView nav = (NavigationView) main.get().findViewById(R.id.nav_view);
        // Selects the store item as the drawer would; nextStarted then collects the intent
        // MainDrawer started and openStore waits for the list.
        main.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_store));
        ActivityController<StoreActivity> store = StoreHost.openStore(StoreHost.nextStarted(1000));

        List<String> rows = StoreHost.storeRows(store.get());
        // Six rows; the row at index 2 is not asserted.
        assertEquals(6, rows.size());
        assertEquals("ads_free | EUR 1.99", rows.get(0));
        assertEquals("playlist_multiple | PURCHASED EUR 1.99", rows.get(1));
        assertEquals("zapping | EUR 1.99", rows.get(3));
        // An owned subscription's text starts with the marker, the price and its periods, and its
        // renewal date goes on a second line; only the prefix is compared because the date moves
        // with the clock.
        assertTrue(rows.get(4), rows.get(4).startsWith("epg_subscription | SUBSCRIBED EUR 0.99 every 3 months every year\nRenewal: "));
        assertEquals("chromecast_subscription | EUR 0.99", rows.get(5));
        // The store sends a hit whose screen name parameter, "&cd", is "STORE".
        assertTrue(StoreHost.trackerHits().toString(), hasHit("&cd", "STORE"));

        // An owned subscription opens its page as owned: no buy button.
        StoreHost.clickRow(store.get(), "epg_subscription");
        ActivityController<PurchaseActivity> page = StoreHost.follow(PurchaseActivity.class, 1000);
        Host.idle(500);
        // For an owned subscription the buy button is both disabled and without a listener, so no
        // purchase can start from it.
        assertFalse(page.get().findViewById(R.id.buttonBuy).isEnabled());
        assertFalse(page.get().findViewById(R.id.buttonBuy).hasOnClickListeners());
    }

    @Test
    public void offlineStoreShowsTheConnectionError() {
        Host.installBilling();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device look offline before the store starts.
        shadowOf(cm).setActiveNetworkInfo(null);

        ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class).setup();
        Host.idle(300);

        assertEquals(Arrays.asList(StoreHost.string(R.string.ALERT_CONNECTION_TITLE), StoreHost.string(R.string.ALERT_CONNECTION_MESSAGE)),
                Host.dialogTexts().subList(0, 2));
        assertNull(StoreHost.storeList(store.get()).getAdapter());
    }

    @Test
    public void buyingUnpaidCompletesNothingAndUnlocksNothing() {
        Host.installBilling();
        // An empty intent opens the store directly, without going through the drawer.
        ActivityController<StoreActivity> store = StoreHost.openStore(new Intent());

        StoreHost.clickRow(store.get(), "playlist_multiple");
        ActivityController<PurchaseActivity> page = buyWhenReady();

        // A purchase of an unowned item shows the error toast and sets no refresh flag, sends no
        // purchase hit and leaves the gate closed.
        assertEquals(StoreHost.string(R.string.SOMETHING_WENT_WRONG), ShadowToast.getTextOfLatestToast());
        assertFalse(MyBillingInfo.needToRefreshData);
        assertFalse(hasHit("&pa", "purchase"));
        assertFalse(MyBillingInfo.instance(page.get()).hasMultiplePlaylist(page.get()));
    }

    @Test
    public void buyingAnOwnedItemRecordsItAndUnlocksItsGate() {
        PlayBillingStandIn billing = Host.installBilling();
        ActivityController<StoreActivity> store = StoreHost.openStore(new Intent());
        StoreHost.clickRow(store.get(), "playlist_multiple");
        // The item becomes owned only after its row was clicked, so the store listed it unowned
        // while the purchase the page makes finds it owned.
        store.pause().stop();
        billing.setOwned("playlist_multiple", "inapp");

        ActivityController<PurchaseActivity> page = buyWhenReady();

        // The purchase sets the refresh flag; resuming the store below reloads its rows and clears
        // it.
        assertTrue(MyBillingInfo.needToRefreshData);
        assertEquals(StoreHost.string(R.string.PURCHASED), StoreHost.text(page.get(), R.id.tvPrice));
        Map<String, String> sale = null;
        for (Map<String, String> hit : StoreHost.trackerHits()) {
            if ("purchase".equals(hit.get("&pa"))) {
                sale = hit;
            }
        }
        // The purchase hit carries the screen name, the SKU as product id, a "local." transaction
        // id and the price as revenue.
        assertEquals("STORE", sale.get("&cd"));
        assertEquals("playlist_multiple", sale.get("&pr1id"));
        assertEquals("local.playlist_multiple", sale.get("&ti"));
        assertEquals("1.99", sale.get("&tr"));

        page.pause().stop().destroy();
        // Restarting the store after the page closes makes it show the bought item as PURCHASED.
        store.restart().start().resume();
        assertEquals("playlist_multiple | PURCHASED EUR 1.99", StoreHost.storeRows(store.get()).get(1));
        assertFalse(MyBillingInfo.needToRefreshData);
        // With two stored playlists and the item bought, adding another playlist is allowed.
        StoreHost.addPlaylists(store.get(), 2);
        assertTrue(PlaylistManager.canAddNewPlaylist(store.get(), store.get().getSupportFragmentManager()));
    }

    @Test
    public void aThirdPlaylistUnpaidShowsTheStoreDialogThatOpensTheStore() {
        Host.installBilling();
        // Two stored playlists already fill what an unpaid user may keep, so the add button asks
        // for a purchase.
        StoreHost.addPlaylists(RuntimeEnvironment.getApplication(), 2);
        ActivityController<MainDrawer> main = Host.startFromLauncher(Host.launcherIntent());

        main.get().findViewById(R.id.playlist_add).performClick();
        Host.idle(200);

        assertEquals(Arrays.asList(StoreHost.string(R.string.PLAYLIST_TITLE), StoreHost.string(R.string.PLAYLIST_SUBTITLE)),
                Host.dialogTexts().subList(0, 2));
        // The playlist fragment stays in content_frame behind the store dialog.
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PlayListFragment);
        StoreHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button starts StoreActivity within a second.
        StoreHost.follow(StoreActivity.class, 1000);
    }

    /** Follows the store row to its page and presses buy once billing is ready. */
    private static ActivityController<PurchaseActivity> buyWhenReady() {
        ActivityController<PurchaseActivity> page = StoreHost.follow(PurchaseActivity.class, 1000);
        long end = System.currentTimeMillis() + 5000;
        // The buy button stays disabled until billing has loaded; this waits up to 5 s for it.
        while (!page.get().findViewById(R.id.buttonBuy).isEnabled() && System.currentTimeMillis() < end) {
            Host.idle(100);
        }
        // performClick returns true only when a click listener ran, so a button without one fails
        // here.
        assertTrue(page.get().findViewById(R.id.buttonBuy).performClick());
        Host.idle(300);
        return page;
    }

    private static boolean hasHit(String field, String value) {
        for (Map<String, String> hit : StoreHost.trackerHits()) {
            // Hits that lack the field give null, which value.equals rejects.
            if (value.equals(hit.get(field))) {
                return true;
            }
        }
        return false;
    }
}

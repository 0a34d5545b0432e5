/*
 * Checks MyBillingInfo's static renewal-date arithmetic against dates worked out here, and its
 * purchase check against the billing object from Host.installBilling, whose owned items change
 * between checks. The check helper turns the asynchronous callback into a string, "success" or
 * "error", by polling until one callback has run or five seconds pass. If neither ran it returns
 * null, and the assertion then fails.
 */
package tv.galritec.iptv.store;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.android.vending.billing.PlayBillingStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.galritec.iptv.Host;
import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.billing.util.MyBillingInfoCheckResp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyBillingInfo's renewal dates and the entitlements it keeps from Play's answers. */
@RunWith(RobolectricTestRunner.class)
public class BillingInfoTest {

    /**
     * Milliseconds in a day, as a long so that products such as 100 * DAY do not overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() {
        Host.resetStatics();
    }

    @Test
    public void renewalDatesStepByThePeriodUntilTheyAreNotBeforeNow() throws Exception {
        long now = System.currentTimeMillis();
        // Bought 68 days ago and renewed every 7 days: 63 days is still before now and 70 days is
        // the first step not before now, so the expected date is the purchase plus 70 days.
        long weekly = now - 68 * DAY;
        assertEquals(weekly + 70 * DAY, (long) MyBillingInfo.getSubscriptionRenewalDate("P1W", weekly));

        Calendar quarterly = Calendar.getInstance();
        quarterly.setTimeInMillis(now - 100 * DAY);
        long bought = quarterly.getTimeInMillis();
        // One quarter after a purchase 100 days ago (about 90 days) is still past, and two
        // quarters (about 181 days) is the first date not before now; Calendar adds calendar
        // months, so month lengths are respected.
        quarterly.add(Calendar.MONTH, 3);
        quarterly.add(Calendar.MONTH, 3);
        assertEquals(quarterly.getTimeInMillis(), (long) MyBillingInfo.getSubscriptionRenewalDate("P3M", bought));

        long future = now + DAY;
        // A date that is already in the future is returned without any step.
        assertEquals(future, (long) MyBillingInfo.getSubscriptionRenewalDate("P1Y", future));

        // A period the code does not list (Play also has e.g. P2M) comes back unchanged.
        final long twoMonthly = now - 10 * DAY;
        // Running the call on another thread and waiting at most 5 s fails the test with a
        // TimeoutException if the call does not return, instead of hanging the run; shutdownNow
        // interrupts the worker afterwards.
        ExecutorService ex = Executors.newSingleThreadExecutor();
        try {
            Future<Long> renewal = ex.submit(() -> MyBillingInfo.getSubscriptionRenewalDate("P2M", twoMonthly));
            assertEquals(twoMonthly, (long) renewal.get(5, TimeUnit.SECONDS));
        } finally {
            ex.shutdownNow();
        }
    }

    @Test
    public void checkPurchasedKeepsWhatPlayReportsOwnedNow() {
        PlayBillingStandIn billing = Host.installBilling();
        billing.setOwned("playlist_multiple", "inapp");
        billing.setOwned("epg_subscription", "subs");
        // An activity set up only to give MyBillingInfo.instance and the gates a context.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MyBillingInfo info = MyBillingInfo.instance(a);

        assertEquals("success", check(info, a));
        assertTrue(info.hasMultiplePlaylist(a));
        assertFalse(info.hasCopyAndPaste(a));
        assertTrue(info.hasEpg(a));
        // After a successful check, the owned subscription's renewal date lies in the future.
        assertTrue(info.getSubscriptionRenewalDate("epg_subscription") > System.currentTimeMillis());

        // Play no longer reports the playlist item: the next check drops it.
        billing.consumePurchase(3, a.getPackageName(), "token.playlist_multiple");
        assertEquals("success", check(info, a));
        assertFalse(info.hasMultiplePlaylist(a));
        assertTrue(info.hasEpg(a));

        // Offline the check fails at once and what was loaded stays.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("error", check(info, a));
        assertTrue(info.hasEpg(a));
    }

    private static String check(MyBillingInfo info, Activity a) {
        // A one-element array, because the anonymous callback cannot assign a local variable.
        final String[] result = new String[1];
        info.checkPurchased(a, new MyBillingInfoCheckResp() {
            @Override
            public void onError() {
                result[0] = "error";
            }

            @Override
            public void onSuccess() {
                result[0] = "success";
            }
        });
        // Polls for up to 5 s and returns null if neither onError nor onSuccess ran in that time.
        long end = System.currentTimeMillis() + 5000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            Host.idle(100);
        }
        return result[0];
    }
}

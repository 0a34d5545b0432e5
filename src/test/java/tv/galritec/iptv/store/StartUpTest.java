/*
 * Starts the app as a phone or TV launcher would and follows the activities it opens, building
 * each started activity with StoreHost.follow. Statics are reset before and after every test
 * because MyManager's manager and the billing singletons outlive a single test in the same
 * process. The licence test uses reflection to confirm that MyManager's background thread is alive
 * and to run its check at once, then follows the AlertActivity that check starts. The cookie test
 * shows that cancelling the notice brings it back on the next start, while its neutral button
 * stops it from showing again.
 */
package tv.galritec.iptv.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;

import com.android.vending.billing.PlayBillingStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import tv.galritec.iptv.AlertActivity;
import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.SplashScreenTv;
import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.helper.MyManager;
import tv.galritec.iptv.helper.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** What MainDrawer and the TV splash start: the licence check, the cookie notice, TV mode. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void setUp() {
        Host.resetStatics();
    }

    @After
    public void tearDown() {
        Host.resetStatics();
    }

    @Test
    public void theLicenceCheckMainDrawerStartsIsRefusedAndOpensTheLicenceAlert() throws Exception {
        Host.installBilling();
        // One manager per process: a new one is started for this MainDrawer.
        Host.setStatic(MyManager.class, "manager", null);
        Host.startFromLauncher(Host.launcherIntent());

        Object manager = Host.getStatic(MyManager.class, "manager");
        // The thread field is private, so setAccessible is needed before it can be read.
        Field thread = MyManager.class.getDeclaredField("thread");
        thread.setAccessible(true);
        assertTrue(((Thread) thread.get(manager)).isAlive());
        // The loop's first check comes after a 20 s sleep; the test makes that check itself.
        Method checkG = MyManager.class.getDeclaredMethod("checkG");
        checkG.setAccessible(true);
        // Calls the check on the test thread, so its result does not wait for the manager's own
        // loop.
        checkG.invoke(manager);

        // Waits up to 3 s for the started AlertActivity and fails if another activity, or none,
        // was started.
        ActivityController<AlertActivity> alert = StoreHost.follow(AlertActivity.class, 3000);
        // The alert holds exactly the title, the message and one close button, in that order.
        assertEquals(Arrays.asList(StoreHost.string(R.string.LICENSE_TITLE), StoreHost.string(R.string.LICENSE_MESSAGE), StoreHost.string(R.string.CLOSE)),
                Host.dialogTexts());
        StoreHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.get().isFinishing());
    }

    @Test
    public void theCookieNoticeShowsOnEachStartUntilClosed() {
        Host.installBilling();
        Host.startFromLauncher(Host.launcherIntent());
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("Cookies", Host.dialogTexts().get(0));

        // Cancelling the dialog, rather than pressing its button, leaves the notice to show again
        // on the next start.
        first.cancel();
        Robolectric.buildActivity(MainDrawer.class).setup();
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("Cookies", Host.dialogTexts().get(0));

        // After the neutral button, a new MainDrawer shows no notice, so the last dialog shown is
        // still the second one.
        StoreHost.pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(second.isShowing());
        Robolectric.buildActivity(MainDrawer.class).setup();
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theTvSplashLoadsPurchasesAndOpensMainDrawerInTvMode() {
        PlayBillingStandIn billing = Host.installBilling();
        billing.setOwned("playlist_multiple", "inapp");
        // Built like the intent a TV launcher sends: MAIN with the leanback launcher category,
        // aimed at SplashScreenTv.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreenTv.class.getName());

        ActivityController<SplashScreenTv> splash = Robolectric.buildActivity(SplashScreenTv.class, launch).setup();
        ActivityController<MainDrawer> main = StoreHost.follow(MainDrawer.class, 5000);
        // Extra idle time so the toast and the list's selection listener are set before they are
        // checked.
        Host.idle(300);

        assertTrue(Utility.isOnAndroidTv(main.get()));
        assertTrue(MyBillingInfo.instance(main.get()).hasMultiplePlaylist(main.get()));
        assertEquals("ANDROID TV", ShadowToast.getTextOfLatestToast());
        assertNotNull(((AdapterView<?>) main.get().findViewById(R.id.listView)).getOnItemSelectedListener());
        // Once MainDrawer has opened, pausing the splash finishes it.
        splash.pause();
        assertTrue(splash.get().isFinishing());
    }
}

package tv.galritec.iptv;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        Resources r = app.getResources();
        PlayBillingStandIn billing = new PlayBillingStandIn();
        for (String sku : r.getStringArray(R.array.purchase_products)) {
            billing.addProduct(sku, "inapp", sku, sku, 1990000, "EUR", null);
        }
        for (String sku : r.getStringArray(R.array.subscription_products)) {
            billing.addProduct(sku, "subs", sku, sku, 990000, "EUR", "P1M");
        }
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayBillingStandIn.class.getName()), billing);
        return billing;
    }

    /** Lets the main looper (and the tasks it waits for) run for the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Starts SplashScreen from the launcher and follows it to the activity it opens. */
    public static ActivityController<MainDrawer> startFromLauncher(Intent launch) {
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
        if (!splash.get().isFinishing()) {
            throw new AssertionError("SplashScreen did not finish");
        }
        ActivityController<MainDrawer> main = Robolectric.buildActivity(MainDrawer.class, next).setup();
        idle(300);
        return main;
    }

    /** The launcher's intent for SplashScreen. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
    }

    /** The visible texts and, as "#id", the ids of visible clickable views, in screen order. */
    public static List<String> screen(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v.isClickable() && v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                out.add("#" + v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
                // views with generated ids have no name
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}

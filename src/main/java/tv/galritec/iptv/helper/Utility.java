/*
 * Stateless static helpers for the screens; the one shared value is the isAndroidTv flag. Fragment
 * navigation always swaps the fragment in the content_frame view and may first empty the back
 * stack. Activity navigation and the store dialog start new activities from the caller.
 * createTempFile and deleteTempDir work as a pair on one folder under the cache directory.
 */
package tv.galritec.iptv.helper;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuItem;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import tv.galritec.iptv.IPTVApp;
import tv.galritec.iptv.R;
import tv.galritec.iptv.store.StoreActivity;

/**
 * Static helpers shared by the screens: navigation in MainDrawer's fragment container, messages,
 * the store dialog, connectivity and device information.
 */
public class Utility {

    /** Set by SplashScreenTv when the app was started from the Android TV launcher. */
    public static boolean isAndroidTv = false;

    /**
     * True when the launcher flag was set or, failing that, when the system UI mode reports a
     * television. A set flag skips the system lookup.
     */
    public static boolean isOnAndroidTv(Context context) {
        if (isAndroidTv) {
            return true;
        }
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * False when there is no ConnectivityManager or no active network. A network that exists but
     * is still connecting also counts as not connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The store the app was installed from, sent with the licence check. */
    public static Object getGet(Activity activity) {
        // Returns JSONObject.NULL rather than null because org.json drops a key that is put with a
        // null value. This way the field still appears in the request when the installer is
        // unknown.
        String installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
        return installer == null ? JSONObject.NULL : installer;
    }

    public static String getString(int resId) {
        // Resolves through the application object IPTVApp.app, so no Activity is needed, but that
        // static must already be set.
        return IPTVApp.app.getString(resId);
    }

    public static Drawable getDrawableResourceByName(Activity activity, String name) {
        // getIdentifier gives 0 when no drawable has that name; the method then returns null
        // without asking the cache.
        int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        return id == 0 ? null : CachedResources.instance().getDrawable(id);
    }

    public static void showErrorMessage(Activity activity, int resId) {
        showErrorMessage(activity, activity.getString(resId));
    }

    public static void showErrorMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static void showErrorDialog(Activity activity, int titleRes, int messageRes) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Tells what a feature needs and offers to open the store. */
    public static void showStoreDialog(Activity activity, FragmentManager fragmentManager, int titleRes, int subtitleRes) {
        showStoreDialog(activity, titleRes, subtitleRes);
    }

    public static void showStoreDialog(final Activity activity, int titleRes, int subtitleRes) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(subtitleRes)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.GO_TO_STORE, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Only the positive button leaves the screen, by starting StoreActivity on
                        // top of the caller; cancel just closes the dialog.
                        activity.startActivity(new Intent(activity, StoreActivity.class));
                    }
                })
                .show();
    }

    public static void HideSoftKeyboard(Activity activity) {
        if (activity != null) {
            // Uses whichever view holds focus. When none does, the inner overload returns without
            // doing anything.
            HideSoftKeyboard(activity, activity.getCurrentFocus());
        }
    }

    public static void HideSoftKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token of any view in the window is enough to close the keyboard. Flag 0
            // hides it whatever way it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void navigateTo(Activity activity, Class<? extends Activity> activityClass, Bundle extras, boolean animate) {
        Intent intent = new Intent(activity, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        if (animate) {
            // overridePendingTransition must follow startActivity directly to apply to the
            // transition that was just started.
            activity.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        }
    }

    public static void navigateTo(FragmentManager fragmentManager, Class<? extends Fragment> fragmentClass, boolean addToBackStack, boolean animate) {
        try {
            // Needs a public no-argument constructor. A failure is rethrown unchecked, carrying
            // the class name so the broken fragment can be identified.
            navigateTo(fragmentManager, fragmentClass.newInstance(), addToBackStack, animate);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(fragmentClass.getName(), e);
        }
    }

    /**
     * Shows the fragment in MainDrawer's container. Without addToBackStack the back stack is
     * cleared first, so the fragment becomes the new root.
     */
    public static void navigateTo(FragmentManager fragmentManager, Fragment fragment, boolean addToBackStack, boolean animate) {
        if (!addToBackStack) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and does so
            // synchronously, before the new transaction is built. The replaced fragment then has
            // nothing under it, so back leaves the screen instead of returning to an older
            // fragment.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animate) {
            // The animations are set before replace so that they apply to it.
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        }
        transaction.replace(R.id.content_frame, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Unlike commit, this does not throw when the activity has already saved its state. The
        // change can then be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    public static void returnBack(FragmentManager fragmentManager) {
        // Asynchronous, and does nothing when the back stack is empty.
        fragmentManager.popBackStack();
    }

    public static SwipeMenuItem getSwipeMenuItem(Context context, int colorRes, int widthDp, String title, int titleSize, int titleColor, Drawable icon, int id) {
        // The colour resource is turned into a background drawable through CachedResources before
        // delegating.
        return getSwipeMenuItem(context, CachedResources.instance().getDrawable(colorRes), widthDp, title, titleSize, titleColor, icon, id);
    }

    public static SwipeMenuItem getSwipeMenuItem(Context context, Drawable background, int widthDp, String title, int titleSize, int titleColor, Drawable icon, int id) {
        SwipeMenuItem item = new SwipeMenuItem(context);
        item.setId(id);
        item.setBackground(background);
        // The width is given in dp and converted to pixels for the current screen: 90 dp at
        // density 2.0 gives 180 px.
        item.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, context.getResources().getDisplayMetrics()));
        item.setTitle(title);
        item.setTitleSize(titleSize);
        item.setTitleColor(titleColor);
        item.setIcon(icon);
        return item;
    }

    /** A new file in the cache's temporary folder, removed again by deleteTempDir. */
    public static File createTempFile(Activity activity) throws IOException {
        // Both helpers build the same path under the cache directory. The result of mkdirs is not
        // checked, so a failure surfaces as the IOException from createTempFile.
        File dir = new File(activity.getCacheDir(), "tmp");
        dir.mkdirs();
        // createTempFile puts a generated unique part between the prefix and the suffix, so
        // repeated calls never return the same file.
        return File.createTempFile("iptv", ".tmp", dir);
    }

    public static void deleteTempDir(Activity activity) {
        File dir = new File(activity.getCacheDir(), "tmp");
        // listFiles is null when the folder does not exist. Only entries directly inside are
        // deleted, and the folder itself goes only if it ends up empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }
}

/*
 * Holds the parental passcode for PinLockActivity and gives screens short calls that open it. The
 * single instance has no fields; all state is the hash stored in SharedPreferences, read and
 * written only by the package-private static helpers. isActive, the check methods and
 * PinLockActivity.onCreate all decide by whether that hash exists.
 */
package tv.galritec.iptv.parentalControl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import tv.galritec.iptv.IPTVApp;
import tv.galritec.iptv.configurations.ActivityForResultRequestCode;
import tv.galritec.iptv.helper.PBKDF2WithHmacSHA1;

/**
 * Parental lock: the passcode is kept only as a PBKDF2 hash in its own preferences file. The
 * checks start PinLockActivity for a result, so the caller's onActivityResult gets RESULT_OK
 * after a correct passcode under the request code it asked for.
 */
public class ParentalControlManager {

    /**
     * Changing the file or key name makes the app lose every stored passcode, as though none had
     * been set.
     */
    static final String PREFERENCES = "PARENTAL_CONTROL";
    static final String PASSCODE_KEY = "PASSCODE_HASH";

    private static ParentalControlManager manager;

    private ParentalControlManager() {
    }

    /**
     * Lazily created and synchronized. Since the object holds no state, every instance would
     * behave the same.
     */
    public static synchronized ParentalControlManager instance() {
        if (manager == null)
            manager = new ParentalControlManager();
        return manager;
    }

    /**
     * True once a passcode has been set up.
     */
    public boolean isActive() {
        // Reads through IPTVApp.app, so it needs no context from the caller.
        return getPasscodeHash(IPTVApp.app) != null;
    }

    /**
     * Opens the screen in its set-up mode (no passcode stored yet); result under request 0.
     */
    public static void setUpPasscode(Fragment fragment) {
        // PinLockActivity picks set-up mode from whether a hash is stored, not from the request
        // code. If a passcode already exists, this opens the checking screen instead.
        start(fragment, ActivityForResultRequestCode.REQUEST_CODE_SET_PIN);
    }

    /**
     * Asks for the passcode before the EPG of a locked channel; result under request 4.
     */
    public void launchNewCheckForEpg(Fragment fragment) {
        start(fragment, ActivityForResultRequestCode.REQUEST_CODE_VIEW_EPG_PIN);
    }

    /**
     * Asks for the passcode to unlock a channel; result under request 1.
     */
    public static void checkAuthorization(Fragment fragment) {
        start(fragment, ActivityForResultRequestCode.REQUEST_CODE_CHECK_PIN);
    }

    public static void checkAuthorization(Activity activity) {
        // Started on the activity, so the result arrives in the activity's own onActivityResult
        // and not in a fragment's.
        activity.startActivityForResult(new Intent(activity, PinLockActivity.class),
                ActivityForResultRequestCode.REQUEST_CODE_CHECK_PIN);
    }

    /**
     * Asks for the passcode before playing a locked channel; result under request 3.
     */
    public static void checkAuthorizationAndPlayVideo(Fragment fragment) {
        start(fragment, ActivityForResultRequestCode.REQUEST_CODE_VIEW_CHANNEL_PIN);
    }

    private static void start(Fragment fragment, int requestCode) {
        // Started through the fragment, so the result comes back to the fragment's
        // onActivityResult (the host activity must pass it on through super).
        fragment.startActivityForResult(new Intent(fragment.getActivity(), PinLockActivity.class), requestCode);
    }

    static String getPasscodeHash(Context context) {
        return preferences(context).getString(PASSCODE_KEY, null);
    }

    /**
     * Replaces any earlier hash. apply writes in the background. Hashing errors propagate, and
     * PinLockActivity catches them and restarts set-up.
     */
    static void savePasscode(Context context, String passcode) throws Exception {
        String hash = PBKDF2WithHmacSHA1.generateStorngPasswordHash(passcode);
        preferences(context).edit().putString(PASSCODE_KEY, hash).apply();
    }

    static boolean validatePasscode(Context context, String passcode) {
        String hash = getPasscodeHash(context);
        // With no stored hash every entry is rejected, so checking never passes before set-up.
        if (hash == null)
            return false;
        try {
            // Any exception while validating, such as a stored value that cannot be parsed, counts
            // as a wrong passcode.
            return PBKDF2WithHmacSHA1.validatePassword(passcode, hash);
        } catch (Exception e) {
            return false;
        }
    }

    private static SharedPreferences preferences(Context context) {
        // The application context ties the preferences to the app rather than to the caller, so
        // every caller sees the same file.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

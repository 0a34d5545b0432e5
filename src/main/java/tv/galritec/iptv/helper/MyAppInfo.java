/*
 * Records version details in shared preferences at startup and answers questions about the
 * install. init must run before the other calls because it initialises SharedPreferencesManager.
 * It overwrites the current version keys on every call, but writes the first-version keys only
 * while FIRST_VERSION_CODE is absent or 0.
 */
package tv.galritec.iptv.helper;

import android.content.Context;

public class MyAppInfo {
    static MyAppInfo appInfo;

    public static MyAppInfo instance() {
        return appInfo;
    }

    public static void init(Context context) {
        SharedPreferencesManager.init(context);
        SharedPreferencesManager.save("VERSION_CODE", 46);
        SharedPreferencesManager.save("VERSION_NAME", "2.7");
        if (SharedPreferencesManager.settings.getInt("FIRST_VERSION_CODE", 0) == 0) {
            SharedPreferencesManager.save("FIRST_VERSION_CODE", 46);
            SharedPreferencesManager.save("FIRST_VERSION_NAME", "2.7");
        }
    }

    public int firstInstallationCode() {
        return SharedPreferencesManager.instance().getInt("FIRST_VERSION_CODE", 0);
    }

    public boolean isFirstInstallation() {
        // With no stored first code, the default 1000000000 makes this true; a stored code below
        // 46 makes it false.
        return 46 <= SharedPreferencesManager.instance().getInt("FIRST_VERSION_CODE", 1000000000);
    }

    public static boolean isFirstRun(Context context) {
        return context.getSharedPreferences("IPTV_COOKIE_CONSENT", Context.MODE_PRIVATE).getBoolean("isFirstRun", true);
    }
}

// Stand-in for the Fabric / Crashlytics crash-reporting SDK (not served by any registry): a plain no-op with only the members this app calls.
package io.fabric.sdk.android;

import android.content.Context;

/** with(...) does nothing; no crash is reported anywhere. */
public class Fabric {

    private static final Fabric SINGLETON = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return SINGLETON;
    }
}

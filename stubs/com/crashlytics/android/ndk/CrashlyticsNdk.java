// Stand-in for the Fabric / Crashlytics crash-reporting SDK (not served by any registry): a plain no-op with only the members this app calls.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

/**
 * Empty here, while the real kit captures native crashes.
 */
public class CrashlyticsNdk extends Kit {
}

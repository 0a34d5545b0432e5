// Stand-in for the Fabric / Crashlytics crash-reporting SDK (not served by any registry): a plain no-op with only the members this app calls.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here, while the real Crashlytics kit records and uploads crash reports.
 */
public class Crashlytics extends Kit {
}

// Stand-in for the Fabric / Crashlytics crash-reporting SDK (not served by any registry): a plain no-op with only the members this app calls.
package io.fabric.sdk.android;

/** A Fabric component (Crashlytics, CrashlyticsNdk). */
public abstract class Kit {
}

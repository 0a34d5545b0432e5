// Stand-in for the Google Cast SDK (play-services-cast-framework, not served; Chromecast is a device): only the members this app calls. Records what the app loads.
package com.google.android.gms.cast.framework;

/** Extra session types an OptionsProvider may add; the stand-in uses none. */
public abstract class SessionProvider {
}

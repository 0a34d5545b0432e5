// Stand-in for the Google Cast SDK (play-services-cast-framework, not served; Chromecast is a device): only the members this app calls.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

/**
 * Does nothing here, while the real factory gives the button a route selector for the cast
 * receiver.
 */
public class CastButtonFactory {

    /** Ties the button to the cast framework; the stand-in button needs nothing more. */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}

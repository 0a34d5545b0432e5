// Stand-in for the Google Cast SDK (play-services-cast-framework, not served; Chromecast is a device): only the members this app calls.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

    /** Google's Default Media Receiver, the receiver app that plays plain media URLs. */
    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    private CastMediaControlIntent() {
    }
}

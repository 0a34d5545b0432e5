// Stand-in for the Google Cast SDK (play-services-cast-framework, not served; Chromecast is a device): only the members this app calls. Records what the app loads.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {

    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}

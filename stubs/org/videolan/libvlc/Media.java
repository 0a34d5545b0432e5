// Stand-in for libVLC (org.videolan.libvlc; the served AAR holds only native libraries): only the members this app calls. No decoding or rendering.
package org.videolan.libvlc;

import android.net.Uri;

/** A media location for a MediaPlayer. */
public class Media {

    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void release() {
    }
}

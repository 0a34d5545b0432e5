// Stand-in for the Google Cast SDK (play-services-cast-framework, not served; Chromecast is a device): only the members this app calls. Records what the app loads.
package com.google.android.gms.cast;

public class MediaLoadRequestData {

    private MediaInfo mediaInfo;
    private Boolean autoplay = Boolean.TRUE;
    private long currentTime = 0;

    private MediaLoadRequestData() {
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public Boolean getAutoplay() {
        return autoplay;
    }

    /** Start position in milliseconds. */
    public long getCurrentTime() {
        return currentTime;
    }

    public static class Builder {

        private final MediaLoadRequestData data = new MediaLoadRequestData();

        public Builder setMediaInfo(MediaInfo mediaInfo) {
            data.mediaInfo = mediaInfo;
            return this;
        }

        public Builder setAutoplay(Boolean autoplay) {
            data.autoplay = autoplay;
            return this;
        }

        public Builder setCurrentTime(long currentTime) {
            data.currentTime = currentTime;
            return this;
        }

        public MediaLoadRequestData build() {
            return data;
        }
    }
}

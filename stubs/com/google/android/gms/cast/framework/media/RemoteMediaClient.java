// Stand-in for the Google Cast SDK (play-services-cast-framework, not served; Chromecast is a device): only the members this app calls. Records what the app loads.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;

/**
 * The media channel to the stand-in Chromecast. load() keeps the request (media, metadata,
 * images, start position, autoplay) for getLoadRequestData()/getMediaInfo(), then reports a
 * status update to the registered callbacks on the main looper, as the device would.
 */
public class RemoteMediaClient {

    public static class Callback {
        public void onStatusUpdated() {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<Callback>();
    private MediaLoadRequestData loadRequestData;

    public RemoteMediaClient() {
    }

    public void registerCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void load(MediaLoadRequestData loadRequestData) {
        this.loadRequestData = loadRequestData;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<Callback>(callbacks)) {
                    callback.onStatusUpdated();
                }
            }
        });
    }

    /** The last request loaded, or null. */
    public MediaLoadRequestData getLoadRequestData() {
        return loadRequestData;
    }

    /** The media of the last request loaded, or null. */
    public MediaInfo getMediaInfo() {
        return loadRequestData == null ? null : loadRequestData.getMediaInfo();
    }
}

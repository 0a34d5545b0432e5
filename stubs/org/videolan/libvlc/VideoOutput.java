// Stand-in for libVLC (org.videolan.libvlc; the served AAR holds only native libraries): only the members this app calls. No decoding or rendering.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the video view and callbacks. attachViews reports onSurfacesCreated (posted to the main
 * looper), detachViews onSurfacesDestroyed; nothing is drawn.
 */
class VideoOutput implements IVLCVout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<Callback>();
    private SurfaceView videoView;
    private volatile boolean attached;

    @Override
    public void setVideoView(SurfaceView videoSurfaceView) {
        videoView = videoSurfaceView;
    }

    @Override
    public void setWindowSize(int width, int height) {
    }

    @Override
    public synchronized void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public synchronized void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
        if (attached) {
            return;
        }
        attached = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!attached) {
                    return;
                }
                for (Callback callback : copyCallbacks()) {
                    callback.onSurfacesCreated(VideoOutput.this);
                }
            }
        });
    }

    @Override
    public void detachViews() {
        if (!attached) {
            return;
        }
        attached = false;
        for (Callback callback : copyCallbacks()) {
            callback.onSurfacesDestroyed(this);
        }
    }

    private synchronized List<Callback> copyCallbacks() {
        return new ArrayList<Callback>(callbacks);
    }
}

// Stand-in for libVLC (org.videolan.libvlc; the served AAR holds only native libraries): only the members this app calls. No decoding or rendering.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A player that only checks that its media can be opened. play() reports Opening, then opens the
 * media's URI on a background thread (http/https: a GET answered 2xx; file: the file exists;
 * anything else fails) and reports Playing or EncounteredError. pause() reports Paused, stop()
 * Stopped. Every event reaches the listener on the main looper.
 */
public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int PausableChanged = 0x10e;

        public final int type;
        private final boolean pausable;

        Event(int type, boolean pausable) {
            this.type = type;
            this.pausable = pausable;
        }

        public boolean getPausable() {
            return pausable;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private enum State {
        IDLE, OPENING, PLAYING, PAUSED, STOPPED, ERROR, RELEASED
    }

    private static final int TIMEOUT_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoOutput videoOutput = new VideoOutput();
    private volatile EventListener listener;
    private Media media;
    private State state = State.IDLE;
    // Bumped by every stop/new play, so a late result of an earlier open is dropped.
    private int generation = 0;
    private int volume = 100;
    private float position = 0f;

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return videoOutput;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public synchronized void setMedia(Media media) {
        stop();
        this.media = media;
    }

    public synchronized void play() {
        if (media == null || state == State.RELEASED || state == State.OPENING || state == State.PLAYING) {
            return;
        }
        if (state == State.PAUSED) {
            state = State.PLAYING;
            post(Event.Playing);
            return;
        }
        final int gen = ++generation;
        final Uri uri = media.getUri();
        state = State.OPENING;
        post(Event.Opening);
        Thread opener = new Thread(new Runnable() {
            @Override
            public void run() {
                opened(gen, canOpen(uri));
            }
        }, "MediaPlayer-open");
        opener.setDaemon(true);
        opener.start();
    }

    private synchronized void opened(int gen, boolean ok) {
        if (gen != generation || state != State.OPENING) {
            return;
        }
        state = ok ? State.PLAYING : State.ERROR;
        post(ok ? Event.Playing : Event.EncounteredError);
    }

    public synchronized void pause() {
        if (state == State.PLAYING) {
            state = State.PAUSED;
            post(Event.Paused);
        }
    }

    public synchronized void stop() {
        if (state == State.OPENING || state == State.PLAYING || state == State.PAUSED) {
            generation++;
            state = State.STOPPED;
            post(Event.Stopped);
        }
    }

    public synchronized boolean isPlaying() {
        return state == State.PLAYING;
    }

    public synchronized int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public synchronized void setPosition(float position) {
        this.position = position;
    }

    public synchronized float getPosition() {
        return position;
    }

    public synchronized void release() {
        generation++;
        state = State.RELEASED;
        listener = null;
        media = null;
    }

    private void post(int type) {
        final Event event = new Event(type, true);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener l = listener;
                if (l != null) {
                    l.onEvent(event);
                }
            }
        });
    }

    private static boolean canOpen(Uri uri) {
        try {
            String scheme = uri == null ? null : uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                try {
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod("GET");
                    int code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        connection.getInputStream().close();
                        return true;
                    }
                    return false;
                } finally {
                    connection.disconnect();
                }
            }
            if ("file".equalsIgnoreCase(scheme)) {
                String path = uri.getPath();
                return path != null && new File(path).exists();
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}

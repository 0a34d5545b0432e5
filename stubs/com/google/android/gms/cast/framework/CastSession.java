// Stand-in for the Google Cast SDK (play-services-cast-framework, not served; Chromecast is a device): only the members this app calls. Records what the app loads.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/** A session with the stand-in Chromecast; its RemoteMediaClient records what is loaded. */
public class CastSession extends Session {

    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession(String sessionId) {
        super(sessionId);
    }

    /** The session's media client, or null once the session is no longer connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? remoteMediaClient : null;
    }
}

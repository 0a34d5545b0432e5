// Stand-in for the Google Cast SDK (play-services-cast-framework, not served; Chromecast is a device): only the members this app calls. Records what the app loads.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current cast session and tells the registered listeners (on the calling thread) when
 * one starts or ends. Nothing here discovers a device: startSession() stands for the user picking
 * the Chromecast in the route chooser.
 */
public class SessionManager {

    private static class Registration {
        final SessionManagerListener<?> listener;
        final Class<?> sessionClass;

        Registration(SessionManagerListener<?> listener, Class<?> sessionClass) {
            this.listener = listener;
            this.sessionClass = sessionClass;
        }
    }

    private final List<Registration> registrations = new ArrayList<Registration>();
    private CastSession currentSession;
    private int sessionCount = 0;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        // A null listener is silently ignored here, while the real method throws for a null
        // listener or class and must be called on the main thread.
        if (listener == null) {
            return;
        }
        removeSessionManagerListener(listener, sessionClass);
        registrations.add(new Registration(listener, sessionClass));
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.sessionClass == sessionClass) {
                registrations.remove(i);
            }
        }
    }

    /**
     * Stand-in only (the real session starts from the route chooser): connects a new session
     * with the stand-in device, ending any current one first, and reports onSessionStarting and
     * onSessionStarted.
     */
    public CastSession startSession() {
        if (currentSession != null) {
            endCurrentSession(true);
        }
        sessionCount++;
        final CastSession session = new CastSession("session-" + sessionCount);
        notifyListeners(session, new Notifier() {
            @Override
            public void notify(SessionManagerListener<Session> listener) {
                listener.onSessionStarting(session);
            }
        });
        session.setConnected(true);
        currentSession = session;
        notifyListeners(session, new Notifier() {
            @Override
            public void notify(SessionManagerListener<Session> listener) {
                listener.onSessionStarted(session, session.getSessionId());
            }
        });
        return session;
    }

    /** Ends the current session, if any, reporting onSessionEnding and onSessionEnded. */
    public void endCurrentSession(boolean stopCasting) {
        // stopCasting is ignored here, while in the real framework true also stops the receiver
        // app and false leaves it running.
        final CastSession session = currentSession;
        if (session == null) {
            return;
        }
        currentSession = null;
        notifyListeners(session, new Notifier() {
            @Override
            public void notify(SessionManagerListener<Session> listener) {
                listener.onSessionEnding(session);
            }
        });
        session.setConnected(false);
        notifyListeners(session, new Notifier() {
            @Override
            public void notify(SessionManagerListener<Session> listener) {
                listener.onSessionEnded(session, 0);
            }
        });
    }

    private interface Notifier {
        void notify(SessionManagerListener<Session> listener);
    }

    @SuppressWarnings("unchecked")
    private void notifyListeners(Session session, Notifier notifier) {
        for (Registration r : new ArrayList<Registration>(registrations)) {
            if (r.sessionClass.isInstance(session)) {
                notifier.notify((SessionManagerListener<Session>) r.listener);
            }
        }
    }
}

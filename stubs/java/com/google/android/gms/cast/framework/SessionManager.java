// Stand-in for the Cast framework's com.google.android.gms.cast.framework.SessionManager: no session starts.
package com.google.android.gms.cast.framework;

public class SessionManager {
    /** No session ever starts, so the listener is never called. */
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {}

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {}

    public CastSession getCurrentCastSession() {
        return null;
    }
}

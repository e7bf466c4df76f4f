// Stand-in for the Cast framework's com.google.android.gms.cast.framework.CastContext: no cast device is
// ever found, so the state stays NO_DEVICES_AVAILABLE and no session starts.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static final CastContext sharedInstance = new CastContext();
    private final SessionManager sessionManager = new SessionManager();

    public static CastContext getSharedInstance(Context context) {
        return sharedInstance;
    }

    /** The state never changes, so the listener is never called. */
    public void addCastStateListener(CastStateListener listener) {}

    public void removeCastStateListener(CastStateListener listener) {}

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}

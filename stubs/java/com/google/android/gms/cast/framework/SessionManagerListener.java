// Stand-in for the Cast framework's com.google.android.gms.cast.framework.SessionManagerListener.
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T extends Session> {
    void onSessionEnded(T session, int error);

    void onSessionEnding(T session);

    void onSessionResumed(T session, boolean wasSuspended);

    void onSessionResumeFailed(T session, int error);

    void onSessionStarted(T session, String sessionId);

    void onSessionStarting(T session);

    void onSessionStartFailed(T session, int error);

    void onSessionSuspended(T session, int reason);

    void onSessionResuming(T session, String sessionId);
}

// Stand-in for the Cast framework's com.google.android.gms.cast.framework.Session.
package com.google.android.gms.cast.framework;

public abstract class Session {
    public boolean isConnected() {
        return false;
    }
}

package com.google.android.gms.internal.base;

import unnamed.SizeLimitedBase;

public final class zak extends SizeLimitedBase {

    public zak() {
        // Every instance passes the same fixed value, 10, to SizeLimitedBase.
        super(10);
    }

}

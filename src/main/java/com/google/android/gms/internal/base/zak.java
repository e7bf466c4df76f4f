package com.google.android.gms.internal.base;

import androidx.collection.LruCache;

public final class zak extends LruCache {

    public zak() {
        // Every instance passes the same fixed value, 10, to LruCache.
        super(10);
    }

}

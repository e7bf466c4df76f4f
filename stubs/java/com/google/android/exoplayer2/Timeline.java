// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.Timeline: the one media item and its length.
package com.google.android.exoplayer2;

import android.net.Uri;

public class Timeline {
    public static final Timeline EMPTY = new Timeline(null, 0);
    private final Uri uri;
    private final long durationMs;

    public Timeline(Uri uri, long durationMs) {
        this.uri = uri;
        this.durationMs = durationMs;
    }

    @Override
    public String toString() {
        return uri == null ? "Timeline[]" : "Timeline[" + uri + ", " + durationMs + " ms]";
    }
}

// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultHttpDataSource (reads nothing).
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSource implements DataSource {
    private final String userAgent;

    public DefaultHttpDataSource(String userAgent, Object contentTypePredicate) {
        this.userAgent = userAgent;
    }
}

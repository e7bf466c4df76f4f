// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DataSource.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}

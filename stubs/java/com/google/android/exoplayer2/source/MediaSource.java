// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /** Stand-in member: the URI the source was made for. */
    Uri getUri();
}

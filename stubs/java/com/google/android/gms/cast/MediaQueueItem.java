// Stand-in for the Cast framework's com.google.android.gms.cast.MediaQueueItem.
package com.google.android.gms.cast;

public class MediaQueueItem {
}

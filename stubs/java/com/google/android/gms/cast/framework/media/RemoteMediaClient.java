// Stand-in for the Cast framework's com.google.android.gms.cast.framework.media.RemoteMediaClient: with no
// receiver connected nothing plays, so it reports no item, no position and no duration.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final List<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** No progress listener is ever added, so there is none to remove. */
    public void removeProgressListener(ProgressListener listener) {}

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {}

    public void seek(long position) {}

    public void play() {}

    public void pause() {}

    public void stop() {}

    public void setActiveMediaTracks(long[] trackIds) {}

    public boolean isPlaying() {
        return false;
    }

    public MediaQueueItem getCurrentItem() {
        return null;
    }

    public int getIdleReason() {
        return 0;
    }

    public long getApproximateStreamPosition() {
        return 0;
    }

    public long getStreamDuration() {
        return 0;
    }
}

// Stand-in for the Cast framework's com.google.android.gms.cast.MediaInfo.
package com.google.android.gms.cast;

import java.util.List;

public class MediaInfo {
    private String contentId, contentType;
    private int streamType;
    private MediaMetadata metadata;
    private List<MediaTrack> mediaTracks;
    private long streamDuration;

    public static class Builder {
        private final MediaInfo info = new MediaInfo();

        public Builder(String contentId) {
            info.contentId = contentId;
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            info.mediaTracks = mediaTracks;
            return this;
        }

        public Builder setStreamDuration(long streamDuration) {
            info.streamDuration = streamDuration;
            return this;
        }

        /**
         * Returns the builder's own instance, with no getters to read it, unlike the library;
         * later setter calls still change it.
         */
        public MediaInfo build() {
            return info;
        }
    }
}

// Stand-in for the Cast framework's com.google.android.gms.cast.MediaTrack.
package com.google.android.gms.cast;

public class MediaTrack {
    private long id;
    private int type, subtype;
    private String name, contentId, language;

    public static class Builder {
        private final MediaTrack track = new MediaTrack();

        public Builder(long trackId, int trackType) {
            track.id = trackId;
            track.type = trackType;
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        public Builder setSubtype(int subtype) {
            track.subtype = subtype;
            return this;
        }

        public Builder setContentId(String contentId) {
            track.contentId = contentId;
            return this;
        }

        public Builder setLanguage(String language) {
            track.language = language;
            return this;
        }

        /**
         * Returns the builder's own track, which has no getters here, unlike the library.
         */
        public MediaTrack build() {
            return track;
        }
    }
}

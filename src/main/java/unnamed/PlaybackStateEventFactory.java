/*
 * Hands out a new platform PlaybackStateEvent builder on each call.
 */
package unnamed;

import android.media.metrics.PlaybackStateEvent;

public abstract class PlaybackStateEventFactory {

	static public PlaybackStateEvent.Builder createPlaybackStateBuilder() {
		return new PlaybackStateEvent.Builder();
	}

}

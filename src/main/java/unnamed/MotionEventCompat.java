/*
 * Each call forwards to the matching MotionEvent method; only isFromSource adds logic.
 */
package unnamed;

import android.view.MotionEvent;

/**
 * Static helpers for reading values from a {@link MotionEvent}.
 */
public abstract class MotionEventCompat {

	public static int getActionIndex(MotionEvent event) {
		return event.getActionIndex();
	}

	public static int getActionMasked(MotionEvent event) {
		return event.getActionMasked();
	}

	public static int getPointerId(MotionEvent event, int pointerIndex) {
		return event.getPointerId(pointerIndex);
	}

	public static boolean isFromSource(MotionEvent event, int source) {
		// Every bit of source must be set: with source bits 0b110, an event source of 0b111
		// matches, but 0b100 does not.
		return (event.getSource() & source) == source;
	}

}

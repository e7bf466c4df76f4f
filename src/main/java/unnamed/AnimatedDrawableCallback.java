package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

/**
 * Forwards the events of a platform {@link Animatable2.AnimationCallback} to this callback.
 */
public abstract class AnimatedDrawableCallback {

    Animatable2.AnimationCallback mPlatformCallback;

    /**
     * Creates one platform callback lazily and reuses it, so the same instance can be unregistered
     * as was registered.
     */
    public Animatable2.AnimationCallback getPlatformCallback() {
        if (mPlatformCallback == null) {
            mPlatformCallback = new Animatable2.AnimationCallback() {
				@Override
				public void onAnimationEnd(Drawable drawable) {
					AnimatedDrawableCallback.this.onAnimationEnd(drawable);
				}

				@Override
				public void onAnimationStart(Drawable drawable) {
					AnimatedDrawableCallback.this.onAnimationStart(drawable);
				}
            };
        }
        return mPlatformCallback;
    }

    /**
     * Default no-op; subclasses override only the events they need.
     */
    public void onAnimationStart(Drawable drawable) {

    }

    /**
     * Called when the animation ends.
     *
     * @param drawable the drawable whose animation completed
     */
    public void onAnimationEnd(Drawable drawable) {

    }
}

// Stand-in for the Cast framework's com.google.android.gms.cast.framework.IntroductoryOverlay: it introduces
// the cast button, which no found device ever enables, so it never shows.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.view.MenuItem;

public class IntroductoryOverlay {
    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    public void show() {}

    public void remove() {}

    public static class Builder {
        public Builder(Activity activity, MenuItem menuItem) {}

        public Builder setTitleText(String title) {
            return this;
        }

        public Builder setOverlayColor(int colorResId) {
            return this;
        }

        public Builder setSingleTime() {
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay();
        }
    }
}

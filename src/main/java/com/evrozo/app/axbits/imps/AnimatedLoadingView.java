/*
 * Builds a fixed-size circle with a centred percentage label on top of it and passes the circle's
 * disappearance on to an optional listener. Callers start with startIndeterminate, update the
 * label with setPercent and end with finishLoading.
 */
package com.evrozo.app.axbits.imps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.AnimatedCircleView;
import unnamed.AnimationState;
import unnamed.BaseCircleView;
import unnamed.LoadingAnimationListener;

/**
 * A download's progress: a circle (AnimatedCircleView) that grows while the amount is unknown,
 * the percentage over it, and on finishLoading the circle's closing animation, after which the
 * listener is told.
 */
public class AnimatedLoadingView extends FrameLayout {
    public final AnimatedCircleView circle;
    public final TextView percentText;
    public LoadingAnimationListener animationListener;

    public AnimatedLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 200 density-independent pixels to pixels and rounds; at a density of 2.0 the
        // circle is 400 px square.
        int size = Math.round(200 * getResources().getDisplayMetrics().density);
        circle = new AnimatedCircleView(context, size, Color.WHITE, 0);
        addView(circle, new LayoutParams(size, size, Gravity.CENTER));
        percentText = new TextView(context);
        percentText.setTextColor(Color.WHITE);
        addView(percentText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The listener field is read when the state arrives rather than when this is set up, so
        // setAnimationListener may be called after construction; with no listener the end goes
        // unreported.
        circle.stateListener = new BaseCircleView.StateListener() {
            @Override
            public void onStateChanged(AnimationState state) {
                if (state == AnimationState.MAIN_CIRCLE_SCALED_DISAPPEAR && animationListener != null) {
                    animationListener.onAnimationEnd(false);
                }
            }
        };
    }

    public void setAnimationListener(LoadingAnimationListener listener) {
        animationListener = listener;
    }

    public void startIndeterminate() {
        // Clears any earlier percentage so that the growing circle shows no number.
        percentText.setText("");
        circle.startGrowAnimation();
    }

    public void setPercent(int percent) {
        // There is no range check; the value is shown as given, so 42 reads "42%".
        percentText.setText(percent + "%");
    }

    public void setPercentColor(int color) {
        percentText.setTextColor(color);
    }

    public void finishLoading() {
        // Forces the label to 100% whatever setPercent last showed, before the shrink starts.
        percentText.setText("100%");
        circle.startShrinkAnimation();
    }
}

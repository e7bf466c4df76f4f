/*
 * Hides a floating action button while the content under a CoordinatorLayout scrolls down and
 * brings it back when the content scrolls up. onStartNestedScroll accepts vertical nested scrolls,
 * which makes the layout call onNestedScroll for each scroll step. onNestedScroll then picks
 * hideButton or showButton from the sign of dyConsumed and the button's current visibility. Both
 * animations share one interpolator and animate scale and alpha together. The hide animation's
 * listener keeps the shared hideCancelled flag, and while that flag is set, onNestedScroll starts
 * no further hides.
 */
package com.evrozo.app.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    /**
     * Static, so every instance of this behavior eases its show and hide animations with the same
     * curve object.
     */
    public static final Interpolator interpolator = new FastOutSlowInInterpolator();
    /**
     * Set to true when a hide animation is cancelled part way, which leaves the button visible.
     * The hide listener sets it back to false when a hide starts or ends, and onNestedScroll
     * starts no hide while it is true.
     */
    public boolean hideCancelled = false;

    /**
     * CoordinatorLayout needs this two-argument constructor to create a behavior named in layout
     * XML; both arguments are ignored.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    public final void showButton(FloatingActionButton fab) {
        // Made visible before animating, because a finished hide leaves the button GONE and a grow
        // animation on a GONE view would not be seen.
        fab.setVisibility(View.VISIBLE);
        ViewCompat.animate(fab)
            .scaleX(1.0f)
            .scaleY(1.0f)
            .alpha(1.0f)
            .setInterpolator(interpolator)
            .withLayer()
            .setListener(null)
            .start();
    }

    public final void hideButton(FloatingActionButton fab) {
        ViewCompat.animate(fab)
            .scaleX(0.0f)
            .scaleY(0.0f)
            .alpha(0.0f)
            .setInterpolator(interpolator)
            .withLayer()
            .setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    hideCancelled = false;
                }

                @Override
                public void onAnimationEnd(View view) {
                    hideCancelled = false;
                    // Removed from layout only once the shrink has fully finished; onNestedScroll
                    // then sees a non-visible button and can show it again.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(View view) {
                    // A cancelled hide leaves the view visible at partial scale, and this flag
                    // stops onNestedScroll from starting another hide.
                    hideCancelled = true;
                }
            })
            .start();
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // A positive dyConsumed means the content moved toward its end. For example, dyConsumed =
        // 12 with a visible button starts a hide, and dyConsumed = -8 with a GONE button starts a
        // show. Zero, or a repeat in the same direction, changes nothing.
        if (dyConsumed > 0 && !hideCancelled && child.getVisibility() == View.VISIBLE) {
            // User scrolled down and the FloatingActionButton is visible -> hide it
            hideButton(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // User scrolled up and the FloatingActionButton is invisible -> show it
            showButton(child);
        }
    }

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child, final View directTargetChild, final View target, final int nestedScrollAxes) {

        // Returning true for vertical scrolls is what makes the layout deliver onNestedScroll to
        // this behavior; other axes are left to the superclass.
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }
}

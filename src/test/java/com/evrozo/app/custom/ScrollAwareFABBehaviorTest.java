/*
 * Checks ScrollAwareFABBehavior by calling onNestedScroll directly with a consumed vertical delta
 * of 20 and then -20, for a FloatingActionButton inside a CoordinatorLayout. The views are built
 * on a Material Components theme wrapper, because the button needs a Material theme. After each
 * call the main looper runs for one second, so the hide or show animation finishes before
 * visibility and alpha are read.
 */
package com.evrozo.app.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollAwareFABBehaviorTest {

    @Test
    public void hidesOnDownwardScrollAndShowsOnUpward() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ContextThemeWrapper themed = new ContextThemeWrapper(activity, com.google.android.material.R.style.Theme_MaterialComponents_Light);
        CoordinatorLayout layout = new CoordinatorLayout(themed);
        FloatingActionButton fab = new FloatingActionButton(themed);
        layout.addView(fab);
        activity.setContentView(layout);
        ScrollAwareFABBehavior behavior = new ScrollAwareFABBehavior(themed, null);

        // A positive consumed y of 20 is a downward scroll, after which the button must end up
        // GONE.
        behavior.onNestedScroll(layout, fab, layout, 0, 20, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, fab.getVisibility());

        behavior.onNestedScroll(layout, fab, layout, 0, -20, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, fab.getVisibility());
        // An alpha of 1 shows the show animation ran to its end, not only that the visibility
        // flipped.
        assertEquals(1f, fab.getAlpha(), 0.01f);
    }
}

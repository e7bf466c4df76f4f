/*
 * Checks that a started ChatActivity leaves its content frame with no views.
 */
package com.evrozo.app;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @Test
    public void opensWithAnEmptyWindow() {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Zero children means no content view was set in onCreate.
        assertEquals(0, content.getChildCount());
    }
}

/*
 * Builds NotificationWebView and IndependentWebViewActivity from the same intent. Each must load
 * the DATA URL in its web view and hide its progress dialog once the client reports the page
 * finished. For NotificationWebView the test also checks that the HTML in TITLE appears in the
 * action bar as plain text.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationWebViewTest {

    @Test
    public void bothPagesLoadTheNotificationsUrlUnderItsTitle() {
        Intent intent = new Intent().putExtra("TITLE", "New <b>episode</b>").putExtra("DATA", "https://www.video-portal.example/news/2");
        NotificationWebView page = Robolectric.buildActivity(NotificationWebView.class, intent).setup().get();
        assertEquals("https://www.video-portal.example/news/2", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("New episode", page.getSupportActionBar().getTitle().toString());
        // The client's onPageFinished is called directly, so the dialog's dismissal is checked
        // without a real page load.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "https://www.video-portal.example/news/2");
        assertEquals(false, page.progressDialog.isShowing());

        IndependentWebViewActivity independent = Robolectric.buildActivity(IndependentWebViewActivity.class, intent).setup().get();
        assertEquals("https://www.video-portal.example/news/2", shadowOf(independent.webView).getLastLoadedUrl());
        shadowOf(independent.webView).getWebViewClient().onPageFinished(independent.webView, "https://www.video-portal.example/news/2");
        assertEquals(false, independent.progressDialog.isShowing());
    }
}

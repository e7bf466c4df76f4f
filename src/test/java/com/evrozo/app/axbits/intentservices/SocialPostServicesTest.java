/*
 * Checks against a running server that DeletePostService.deletePost refuses a post from a user who
 * is not its author. For the author, it returns the post id and removes the post's content source.
 * SocialSignIn.as switches the signed-in user between calls, and the JSON replies are read through
 * STATUS and DATA.
 */
package com.evrozo.app.axbits.intentservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApiClient;
import unnamed.SocialSignIn;

/** The post services against the stand-in server (needs it running, see ./start). */
@RunWith(RobolectricTestRunner.class)
public class SocialPostServicesTest {

    /** Only the author's delete is taken; the post's summary is gone after it. */
    @Test
    public void deleteTakesOnlyOwnPosts() throws Exception {
        SocialSignIn.as("sakura", "sakura123");
        JSONObject post = new NewPostService().createPost("Short-lived", null).getJSONObject("DATA");
        SocialSignIn.as("kenji", "kenji123");
        assertEquals("FAILURE", new DeletePostService().deletePost(post.getString("POST_ID")).getString("STATUS"));
        SocialSignIn.as("sakura", "sakura123");
        assertEquals(post.getString("POST_ID"), new DeletePostService().deletePost(post.getString("POST_ID")).getJSONObject("DATA").getString("POST_ID"));
        String source = post.getJSONObject("POSTS").getJSONObject("CONTENT").getString("SOURCE");
        boolean gone = false;
        try {
            // Only a FileNotFoundException from the GET on the content source counts as deleted;
            // any other exception propagates and fails the test.
            ApiClient.read(source, "GET");
        } catch (java.io.FileNotFoundException e) {
            gone = true;
        }
        assertTrue(gone);
    }
}

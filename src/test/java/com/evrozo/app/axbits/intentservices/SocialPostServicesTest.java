package com.evrozo.app.axbits.intentservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppState3;
import unnamed.FileHelper;
import unnamed.FileInfo;
import unnamed.SocialSignIn;

/** The post services against the stand-in server (needs it running, see ./start). */
@RunWith(RobolectricTestRunner.class)
public class SocialPostServicesTest {

    /**
     * An attachment id is asked for only while its upload runs; the upload reports its progress and
     * the file's URL, and the new post carries that picture and its summary (read back decoded).
     */
    @Test
    public void attachmentUploadAndNewPost() throws Exception {
        SocialSignIn.as("sakura", "sakura123");
        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), new byte[20000]);
        FileInfo info = FileHelper.getFileInfo(picture.getPath());
        GetNewAttachmentID attachmentService = new GetNewAttachmentID();
        assertNull(attachmentService.requestAttachmentId(picture.getPath(), info.getMd5(), info.getSize(), info.getDocumentType()));
        AppState3.addPendingUpload(picture.getPath());
        String attachmentId = attachmentService.requestAttachmentId(picture.getPath(), info.getMd5(), info.getSize(), info.getDocumentType())
                .getJSONObject("DATA").getString("ATTACHMENT_ID");

        final List<JSONObject> results = new ArrayList<>();
        AppState3.addPendingUpload(attachmentId);
        new UploadFileService().onHandleIntent(new Intent().putExtra("FILE_PATH", picture.getPath()).putExtra("ATTACHMENT_ID", attachmentId)
                .putExtra("FILE_SIZE", info.getSize()).putExtra("RESULT_RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        try {
                            results.add(new JSONObject((String) resultData.getSerializable("result")));
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }));
        JSONObject last = results.get(results.size() - 1);
        assertTrue(results.size() > 2);
        assertEquals(100, results.get(results.size() - 2).getInt("TAG_PERCENTAGE"));
        assertEquals(101, last.getInt("TAG_PERCENTAGE"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), ApiClient.read(last.getString("DOWNLOAD_URL"), "GET"));

        JSONObject post = new NewPostService().createPost("  Evening at the harbour  ", attachmentId).getJSONObject("DATA").getJSONObject("POSTS");
        assertEquals(last.getString("DOWNLOAD_URL"), post.getJSONObject("MEDIA").getString("URL"));
        assertEquals("IMAGE", post.getJSONObject("MEDIA").getString("TYPE"));
        JSONObject content = post.getJSONObject("CONTENT");
        assertEquals("Evening at the harbour", ApiClient.getStoredJson(content.getString("SOURCE"), "Summary" + post.getString("POST_ID"),
                content.getString("KEY"), false).getString("SUMMARY"));
    }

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
            ApiClient.read(source, "GET");
        } catch (java.io.FileNotFoundException e) {
            gone = true;
        }
        assertTrue(gone);
    }
}

/*
 * Runs on the IntentService worker thread: onHandleIntent reads the extras and keeps calling
 * upload until a reply reports success or SocialState no longer lists the attachment as running.
 * Each upload builds a multipart body by hand from a head, the raw file bytes and a tail, and
 * streams it with a fixed length. Progress goes out through send. A failure, including a
 * non-success reply, is reported and followed by a 5-second pause before the next pass.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import unnamed.ActionTypes;
import unnamed.ApiKeys;
import unnamed.ApiUrls;
import unnamed.SocialState;
import unnamed.JsonEncoder;
import unnamed.StreamUtils;

/**
 * Uploads the FILE_PATH file under its ATTACHMENT_ID (as the profile picture when ACTION is
 * true) in a multipart POST to the manifest's UPLOAD_URL. Through RESULT_RECEIVER it sends
 * {"ATTACHMENT_ID", "TAG_PERCENTAGE"} while the bytes go out, {"ATTACHMENT_ID", "STATUS"} after a
 * failed attempt (retried every 5 seconds while the upload is not cancelled), and at the end
 * TAG_PERCENTAGE 101 with the server's DOWNLOAD_URL and THUMB_URL.
 */
public class UploadFileService extends IntentService {

    public UploadFileService() {
        super(UploadFileService.class.getName());
    }

    /**
     * The JSON is stored as a String, so a receiver gets a String back from getSerializable; every
     * message, whether progress, failure or completion, uses code 1100.
     */
    public void send(ResultReceiver receiver, JSONObject result) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", result.toString());
        receiver.send(1100, bundle);
    }

    public JSONObject upload(String path, String attachmentId, boolean profilePicture, ResultReceiver receiver) throws Exception {
        JSONObject request = new JSONObject();
        request.put("ATTACHMENT_ID", attachmentId);
        request.put("PROFILE_PICTURE", profilePicture);
        // The header, head and tail are all built from this one string, so the delimiters always
        // agree.
        String boundary = "----upload" + System.currentTimeMillis();
        File file = new File(path);
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"FILE\"; filename=\"" + file.getName()
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        // The request JSON travels encoded in the URL; the body's only part is the file.
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiUrls.url("UPLOAD_URL") + JsonEncoder.encode(request)).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The declared length must equal head, file and tail exactly; HttpURLConnection throws if
        // more or fewer bytes are written.
        connection.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
        try {
            try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
                out.write(head);
                byte[] buffer = new byte[8192];
                long sent = 0;
                int lastPercent = -1;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    // Math.max keeps the divisor at least 1; 8192 bytes sent of a 20000-byte file
                    // gives 40.
                    int percent = (int) (sent * 100 / Math.max(1, file.length()));
                    // A message is sent only when the whole percent changes, so a large file sends
                    // about one per percent rather than one per 8 KB buffer.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        send(receiver, new JSONObject().put("ATTACHMENT_ID", attachmentId).put("TAG_PERCENTAGE", percent));
                    }
                }
                out.write(tail);
            }
            // The reply is read only after try-with-resources has closed the output stream.
            return new JSONObject(StreamUtils.readString(connection.getInputStream()));
        } finally {
            // Runs on success and on any exception, including a failed read of the reply.
            connection.disconnect();
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String path = intent.getStringExtra("FILE_PATH");
        String attachmentId = intent.getStringExtra("ATTACHMENT_ID");
        boolean profilePicture = intent.getBooleanExtra("ACTION", false);
        ResultReceiver receiver = intent.getParcelableExtra("RESULT_RECEIVER");
        // Checked before each attempt, so cancelling stops further retries but not an upload that
        // is already streaming.
        while (SocialState.isRunning(attachmentId)) {
            try {
                JSONObject reply = upload(path, attachmentId, profilePicture, receiver);
                // Case is ignored in the comparison; any other status is thrown so that the catch
                // reports the failure and waits.
                if (ActionTypes.SUCCESS.equalsIgnoreCase(reply.optString(ApiKeys.statusKey))) {
                    JSONObject data = reply.getJSONObject(ApiKeys.dataKey);
                    // 101 is one past any real percentage and marks completion for the receiver.
                    send(receiver, new JSONObject().put("ATTACHMENT_ID", attachmentId).put("TAG_PERCENTAGE", 101)
                            .put("DOWNLOAD_URL", data.getString("DOWNLOAD_URL")).put("THUMB_URL", data.getString("THUMB_URL")));
                    return;
                }
                throw new Exception(reply.toString());
            } catch (Exception e) {
                e.printStackTrace();
                // An interrupt during the sleep or a failing send is swallowed here, and the loop
                // checks again.
                try {
                    send(receiver, new JSONObject().put("ATTACHMENT_ID", attachmentId).put(ApiKeys.statusKey, ActionTypes.FAILURE));
                    Thread.sleep(5000);
                } catch (Exception ignored) {
                }
            }
        }
    }
}

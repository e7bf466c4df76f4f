/*
 * Sends a new comment for the post shown by a CommentSubmitListener's PostView. On success it
 * appends the comment to a comments list and subscribes the device to Firebase topics for the
 * comment and its post. doInBackground reads the input text and makes the request off the UI
 * thread, and keeps the reply in the response field. onPostExecute then handles that reply on the
 * UI thread and always shows the input and button again. The adapter is read from the static
 * PostView.commentAdapter when the task is constructed, so the comment goes to the popup that was
 * open at send time.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentPostTask extends AsyncTask<Void, Void, Void> {
    public CommentPostTask(final CommentSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * Null until doInBackground has run. It also stays null when sendComment could not build or
     * send the request.
     */
    public JSONObject response;

    public final CommentSubmitListener listener;

    /** The adapter of the comments popup the comment was sent from. */
    public final CommentAdapter adapter = PostView.commentAdapter;


    @Override
    protected Void doInBackground(Void... params) {
        String text = listener.commentInput.getText().toString();
        response = sendComment(text, listener.postView.post.getId());
        return null;
    }

    /**
     * Trims the text and wraps the device location in a one-element JSON array. It then sends a
     * POST action to the comments URL with the encoded request appended. Any exception, while
     * building or while sending, is printed and leads to a null return rather than a throw.
     */
    public JSONObject sendComment(String text, String parentId) {
        JSONObject jObject = null;
        try {
            text = text.trim();
            JSONArray jArray = new JSONArray();
            jArray.put(DeviceInfo.getInstance().getLocation());
            JSONObject input = new JSONObject();
            input.put("COMMENTS_TEXT", text);
            input.put("PARENT_ID", parentId);
            input.put("LOCATION", jArray);
            input.put("ACTION", "POST");
            String requestData = JsonEncoder.encode(input);
            try {
                jObject = ApiClient.getJson(ApiUrls.getCommentsUrl() +
                        requestData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jObject;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // CommentSubmitListener hid these while the comment was being sent.
        listener.commentInput.setVisibility(View.VISIBLE);
        listener.submitButton.setVisibility(View.VISIBLE);
        // The text stays in the input, so the user can send it again.
        if (response == null || !response.has(ApiKeys.RESULT)) {
            // Reached for a null response and for a reply without RESULT alike. Both count as a
            // failed post.
            Toast.makeText(listener.commentInput.getContext(), "Could not post reply, please try again", Toast.LENGTH_SHORT).show();
        }
        // Only a reply carrying RESULT is turned into a Comment. A parse failure is printed and
        // leaves the list and topic subscriptions unchanged.
        if (response != null) {
            if (response != null && response.has(ApiKeys.RESULT)) {
                try {
                    Comment comment = new Comment(response.getJSONObject(ApiKeys.RESULT));
                    adapter.addComment(comment);

                    // Every character that is not a letter or digit becomes an underscore. For
                    // example, id "a-b.c" gives topic COMMENT_a_b_c.
                    FirebaseMessaging.getInstance().subscribeToTopic("COMMENT_"+comment.getId().replaceAll("[^a-zA-Z0-9]", "_"));
                    FirebaseMessaging.getInstance().subscribeToTopic("POST_"+comment.getPostId().replaceAll("[^a-zA-Z0-9]", "_"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

}

/*
 * Handles taps on the comment submit button. Near-empty input gets a toast. Otherwise the handler
 * hides the input and button and starts a CommentPostTask on the thread pool, which reads the same
 * fields and shows them again when it finishes.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class CommentSubmitListener implements View.OnClickListener{

    public final PostView postView;

    public final EditText commentInput;

    public final View submitButton;

    public CommentSubmitListener(PostView postView,final EditText commentInput,final View submitButton) {
        this.postView = postView;
        this.commentInput = commentInput;
        this.submitButton = submitButton;
    }

    @Override
    public void onClick(View v) {
        String replyText = commentInput.getText().toString();
        // Only plain spaces are removed before counting. So "a" or " a " is rejected, "ab" passes,
        // and tabs or newlines still count as characters.
        if (replyText.replace(" ", "").length() <= 1) {
            Toast.makeText(AppContext.getCurrentActivity(), "Please enter somthing to post reply", Toast.LENGTH_SHORT).show();
        } else {
            commentInput.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            new CommentPostTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}

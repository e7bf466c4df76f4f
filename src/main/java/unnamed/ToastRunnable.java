package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a long toast when run; posted to the main thread by code that runs on worker threads.
 */
public class ToastRunnable implements Runnable {

    public Context context;
    public String text;

    public ToastRunnable(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public void run() {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}

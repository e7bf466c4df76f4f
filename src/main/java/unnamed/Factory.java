package unnamed;

import android.content.Context;

/**
 * One per process: made on the first call from the application context and the config given then.
 */
public class Factory {
    public static Factory instance;
    public final Context context;
    public final Config config;

    public Factory(Context context, Config config) {
        this.context = context;
        this.config = config;
    }

    public static synchronized Factory getInstance(Context context, Config config) {
        if (instance == null) {
            instance = new Factory(context.getApplicationContext(), config);
        }
        return instance;
    }

    /** The filters read their values from the application context. */
    public Object getSource() {
        return context;
    }
}

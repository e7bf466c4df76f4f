package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.evrozo.app.news.NewsMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared state of the news reader: its activity, the items the feed services gather, and the
 * loading progress they report.
 */
public class NewsReaderState {

    public static NewsMainActivity mainActivity;

    /** Filled by the feed services from their own threads. */
    public static List<NewsItem> newsItems = Collections.synchronizedList(new ArrayList<NewsItem>());

    public static int progress = 0;

    /** Each of the seven feed services adds one step; the seventh passes 100, which they cap. */
    public static int progressStep = 15;

    public static int progressResultCode = 1;

    /** 0 is maintenance, 1 is running, any other value asks for an update. */
    public static int serverStatus = 1;

    public static String maintenanceUrl;

    public static String updateUrl;

    public static NewsMainActivity getMainActivity() {
        return mainActivity;
    }

    public static void setMainActivity(NewsMainActivity activity) {
        mainActivity = activity;
    }

    public static FragmentActivity getHost() {
        return mainActivity;
    }

    /** True while some thread is inside the run() of the named class. */
    public static boolean isServiceRunning(String className) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(className) && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getServerStatus() {
        return serverStatus;
    }

    public static String getMaintenanceUrl() {
        return maintenanceUrl;
    }

    public static String getUpdateUrl() {
        return updateUrl;
    }
}

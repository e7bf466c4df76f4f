package unnamed;

import android.text.format.DateUtils;

/** A post's time (epoch milliseconds) relative to now, e.g. "5 minutes ago". */
public class TimeFormatter {
    public static String format(long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}

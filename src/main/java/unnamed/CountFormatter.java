/*
 * Divides by 1000 until the value is below 1000 or the unit reaches B. It then truncates to one
 * decimal place.
 */
package unnamed;

import java.util.Locale;

/** Short counts: 999 stays "999", 1500 gives "1.5K", 2000000 "2M", 3100000000 "3.1B". */
public class CountFormatter {
    public static String format(long count) {
        String[] units = {"", "K", "M", "B"};
        double value = count;
        int unit = 0;
        // The unit stops at B, so 5000000000000 gives "5000B".
        while (Math.abs(value) >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // Floor truncates, so 1999 gives "1.9K". For negatives it rounds down: -1550 gives
        // "-1.6K".
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return (text.endsWith(".0") ? text.substring(0, text.length() - 2) : text) + units[unit];
    }
}

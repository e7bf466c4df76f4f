/*
 * Static helpers for SQL text: appendPlaceholders writes count comma-separated question marks,
 * e.g. 3 gives "?,?,?". Zero or negative counts write nothing.
 */
package unnamed;

public abstract class SqlUtils {

    public static final String[] EMPTY_STRINGS = {};

    public static void appendPlaceholders(StringBuilder sb, int count) {
        for (int i = 0; i < count; i++) {
            sb.append("?");

            if (i < count - 1) {
                sb.append(",");
            }
        }
    }

    public static StringBuilder newBuilder() {
        return new StringBuilder();
    }
}

package unnamed;

/**
 * Keys of the social server's replies: {"STATUS": ..., "DATA": {...}} or {"STATUS": ..., "RESULT": {...}},
 * with a numeric CODE on some failures.
 */
public class ApiKeys {
    public static final String statusKey = "STATUS", dataKey = "DATA", codeKey = "CODE", RESULT = "RESULT";
}

package unnamed;

/**
 * Paces full-screen ads: after one is shown, the next is allowed only once MIN_GAP_MS has passed.
 * A screen that starts a load clears the allowed flag; a failed load sets it again.
 */
public class AdPolicy {
    public static final long MIN_GAP_MS = 3 * 60 * 1000L;
    public static long lastShown;
    public static boolean adAllowed = true;

    public static void markAdShown() {
        lastShown = System.currentTimeMillis();
    }

    public static void setAdAllowed(boolean allowed) {
        adAllowed = allowed;
    }

    public static void setLoadFailed(boolean failed) {
        if (failed)
            adAllowed = true;
    }

    public static boolean isAdAllowed() {
        return adAllowed && System.currentTimeMillis() - lastShown >= MIN_GAP_MS;
    }

    public static boolean shouldShowUnity() {
        return isAdAllowed();
    }
}

package unnamed;

/**
 * Whether ads are kept from this user: true only for a premium (ad-free) user, as PremiumStore
 * holds it. The callers ask under several names.
 */
public class AdBlockCheck {
    public static AdBlockCheck instance;

    public static synchronized AdBlockCheck getInstance() {
        if (instance == null)
            instance = new AdBlockCheck();
        return instance;
    }

    public boolean isPremium() {
        return PremiumStore.getInstance().isPremium();
    }

    public boolean isAdFree() {
        return isPremium();
    }

    public boolean isActive() {
        return isPremium();
    }

    public boolean isBlocked() {
        return isPremium();
    }

    public boolean canShowAds() {
        return !isPremium();
    }
}

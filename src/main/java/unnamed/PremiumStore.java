package unnamed;

/**
 * The user's premium (ad-free) state. Only a verified purchase sets it (MainActivity.handlePurchase);
 * the expiry is a time in milliseconds, or negative for a subscription that runs until cancelled.
 * Gold membership is what the device sync reports for the user.
 */
public class PremiumStore {
    public static PremiumStore instance;
    public boolean premium;
    public long expiry;
    public boolean goldMember;

    public static synchronized PremiumStore getInstance() {
        if (instance == null)
            instance = new PremiumStore();
        return instance;
    }

    public boolean isPremium() {
        return premium && (expiry < 0 || System.currentTimeMillis() < expiry);
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public boolean isGoldMember() {
        return goldMember;
    }

    public void setGoldMember(boolean goldMember) {
        this.goldMember = goldMember;
    }
}

package unnamed;

/**
 * The user's coin balance, spent on episode downloads (EpisodePlayerActivity lowers it by what the
 * coins download URL reports as deducted).
 */
public class CoinWallet {
    public static CoinWallet instance;
    public long coins;

    public static CoinWallet getInstance() {
        if (instance == null)
            instance = new CoinWallet();
        return instance;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }
}

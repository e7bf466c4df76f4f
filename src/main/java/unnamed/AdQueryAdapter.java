package unnamed;

/**
 * Gathers query info into the provider it was given.
 */
public class AdQueryAdapter {
    public final QueryInfoProvider provider;

    public AdQueryAdapter(QueryInfoProvider provider) {
        this.provider = provider;
    }
}

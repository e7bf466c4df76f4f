package unnamed;

/** The Related tab of the anime detail screen: the related anime, listed as on the home tabs. */
public class RelatedFragment extends AnimeListFragment {
    public RelatedFragment(AnimeList related) {
        super(related);
    }
}

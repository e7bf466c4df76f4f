package unnamed;

/** The About tab of the anime detail screen: type, genres, air dates, status and studio. */
public class AboutFragment extends SummaryFragment {
    public AboutFragment(String type, String genres, String aired, String status, String studio) {
        super("<b>Type:</b> " + type + "<br><b>Genres:</b> " + genres + "<br><b>Aired:</b> " + aired
                + "<br><b>Status:</b> " + status + "<br><b>Studio:</b> " + studio);
    }
}

package unnamed;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * The news reader's search page; NewsMainActivity gives its list a fresh NewsListAdapter.
 */
public class SearchFragment extends Fragment {

    public static SearchFragment instance;

    public ListView listView;
}

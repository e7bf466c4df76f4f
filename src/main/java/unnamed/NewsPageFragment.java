package unnamed;

import androidx.fragment.app.Fragment;

/**
 * The news reader's news page, shown by NewsMainActivity.showNewsPage.
 */
public class NewsPageFragment extends Fragment {
}

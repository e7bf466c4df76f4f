/*
 * Inflates the news list layout and gives it a new NewsListAdapter when created and on every
 * refresh call.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.iridiumgames.animeapp.R;

/**
 * The news list page. refresh() lists NewsReaderState.newsItems again, scrolled to pageIndex.
 */
public class HomePageFragment extends Fragment {

    /**
     * Row to scroll to after each refresh; set it before calling refresh.
     */
    public int pageIndex = 0;

    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.news_home_page, container, false);
        refresh();
        return listView;
    }

    public void refresh() {
        // Before onCreateView there is no list, so the call does nothing; onCreateView refreshes
        // on its own.
        if (listView == null) {
            return;
        }
        // A new adapter rather than notifying the old one, so the list re-reads the items before
        // jumping to pageIndex.
        listView.setAdapter(new NewsListAdapter());
        listView.setSelection(pageIndex);
    }
}

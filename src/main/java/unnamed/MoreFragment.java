/*
 * Inflates the more page and gives its pager a new GroupKindPagerAdapter each time the view is
 * created.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.iridiumgames.animeapp.R;

/**
 * The more tab: the group kinds, paged by GroupKindPagerAdapter.
 */
public class MoreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold a ViewPager with id more_pager, or the cast or the call fails.
        View rootView = inflater.inflate(R.layout.axbits_more_page, container, false);
        ((ViewPager) rootView.findViewById(R.id.more_pager)).setAdapter(new GroupKindPagerAdapter());
        return rootView;
    }
}

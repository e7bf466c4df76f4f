/*
 * Supplies a ViewPager with exactly one page, inflated from the groups-kind layout. The inflated
 * view is both the page added to the container and the key returned for it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.iridiumgames.animeapp.R;

public class GroupKindPagerAdapter extends PagerAdapter {
	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflating with a null parent means the root's layout params are not applied before
		// addView attaches it.
		View view = LayoutInflater.from(AppContext.getCurrentActivity().getBaseContext()).inflate(R.layout.axbits_groups_kind_layout, null, false);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the view itself as the key.
		return view.equals(object);
	}
}

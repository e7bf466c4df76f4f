/*
 * Backs a ListView with the UserItem list it is given, binding name and user name into the
 * platform two-line row. Tapping a row closes the follower popup if one is open, hides the home
 * tabs and shows that user's profile fragment.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrozo.app.axbits.subactivities.home.HomeActivity;

import java.util.ArrayList;

/** A list of users, one row each (name, then @user name); a tap opens that user's profile. */
public class UserAdapter extends BaseAdapter {
    /**
     * The adapter reads this list directly; getCount and getView follow whatever it holds.
     */
    public final ArrayList<UserItem> users;

    public UserAdapter(ArrayList<UserItem> users) {
        this.users = users;
    }

    @Override
    public int getCount() { return users.size(); }

    @Override
    public Object getItem(int position) { return users.get(position); }

    /**
     * The position is the only id available, since rows have no stable key.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused and only its texts and listener are reset.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final UserItem user = users.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(user.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText("@" + user.userName);
        // Set on every bind, not only on inflate, because a recycled row must open the user now
        // shown in it, not the one it held before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row may sit inside the follower popup; closing it first keeps the popup off
                // the profile.
                if (FollowerPopupHolder.popupWindow != null) FollowerPopupHolder.popupWindow.dismiss();
                HomeActivity.instance.hideTabs();
                // The class name is the tag the profile fragment is shown under.
                HomeActivity.instance.showFragment(new UserProfileFragment(user.userName), UserProfileFragment.class.getName());
            }
        });
        return view;
    }
}

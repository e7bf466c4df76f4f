package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.iridiumgames.animeapp.R;

import java.util.LinkedList;
import java.util.List;

/**
 * The signed-in user's own posts (parallel lists: ids, posts, LAST_MODIFIED times) under the
 * profile header. Every row is a PostView over the feed row layout.
 */
public class FeedListAdapter extends BaseAdapter {
    public static LinkedList<String> postIds = new LinkedList<>();
    public static LinkedList<Post> posts = new LinkedList<>();
    public static LinkedList<String> timestamps = new LinkedList<>();

    public List<String> ids() { return postIds; }
    public List<Post> items() { return posts; }
    /** The header's user, or null for no header. */
    public CurrentUser profile() { return CurrentUser.getInstance(); }
    /** Set for another user's profile, so the local count changes are not added. */
    public String pendingProfileId() { return null; }
    public boolean profileClickable() { return false; }

    public int headerCount() { return profile() == null ? 0 : 1; }

    @Override
    public int getCount() { return headerCount() + ids().size(); }

    @Override
    public Object getItem(int position) { return position < headerCount() ? profile() : items().get(position - headerCount()); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.axbits_news_feed_item, parent, false);
            view.setTag(new PostView());
        }
        PostView postView = (PostView) view.getTag();
        postView.findViews(view);
        if (position < headerCount()) {
            postView.post = null;
            postView.profileUser = profile();
            postView.pendingProfileId = pendingProfileId();
            postView.toggleProfileView(true, false);
        } else {
            postView.clearView();
            postView.position = position - headerCount();
            postView.postId = ids().get(postView.position);
            postView.post = items().get(postView.position);
            if (profileClickable()) postView.enableProfileClick(); else postView.disableProfileClick();
            postView.toggleProfileView(false, false);
        }
        return view;
    }
}

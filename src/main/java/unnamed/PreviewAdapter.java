package unnamed;

import java.util.LinkedList;
import java.util.List;

/** Another user's posts (parallel lists as in FeedListAdapter) under that user's profile header. */
public class PreviewAdapter extends FeedListAdapter {
    public static LinkedList<String> postIds = new LinkedList<>();
    public static LinkedList<Post> posts = new LinkedList<>();
    public static LinkedList<String> timestamps = new LinkedList<>();

    @Override
    public List<String> ids() { return postIds; }

    @Override
    public List<Post> items() { return posts; }

    /** The header waits for the profile, which UserProfileFragment loads after it is shown. */
    @Override
    public CurrentUser profile() { return UserProfileFragment.instance == null ? null : UserProfileFragment.instance.profileUser; }

    @Override
    public String pendingProfileId() { return UserProfileFragment.instance == null ? null : UserProfileFragment.instance.profileUserId; }
}

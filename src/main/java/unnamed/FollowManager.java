package unnamed;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * What the signed-in user did, kept on the device: the users followed, the posts liked, how often
 * each post was shared and downloaded, and the notifications received (newest first).
 */
public class FollowManager {

    public static FollowManager instance = new FollowManager();

    public Set<String> following = ConcurrentHashMap.newKeySet(), likes = ConcurrentHashMap.newKeySet();
    public Map<String, Integer> shares = new ConcurrentHashMap<>(), downloads = new ConcurrentHashMap<>();
    public List<JSONObject> notifications = new CopyOnWriteArrayList<>();

    public static FollowManager getInstance() {
        return instance;
    }

    /** Returns whether the user was not followed before. */
    public boolean follow(String userName) {
        return following.add(userName);
    }

    /** Returns whether the user was followed before. */
    public boolean unfollow(String userName) {
        return following.remove(userName);
    }

    public boolean isFollowing(String userName) {
        return following.contains(userName);
    }

    public void addLike(String postId) {
        likes.add(postId);
    }

    public boolean isLiked(String postId) {
        return likes.contains(postId);
    }

    public void addShare(String postId) {
        shares.merge(postId, 1, Integer::sum);
    }

    public int getShareCount(String postId) {
        return shares.getOrDefault(postId, 0);
    }

    public void addDownload(String postId) {
        downloads.merge(postId, 1, Integer::sum);
    }

    public int getDownloadCount(String postId) {
        return downloads.getOrDefault(postId, 0);
    }

    public void addNotification(String text, int type, String action, String notificationTime, String systemTime) throws Exception {
        JSONObject notification = new JSONObject();
        notification.put("TEXT", text);
        notification.put("TYPE", type);
        notification.put("ACTION", action);
        notification.put("NOTIFICATION_TIME", notificationTime);
        notification.put("SYSTEM_TIME", systemTime);
        notifications.add(0, notification);
    }

    public List<JSONObject> getNotifications() {
        return notifications;
    }
}

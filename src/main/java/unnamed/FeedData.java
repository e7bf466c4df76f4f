package unnamed;

import java.util.LinkedList;

/**
 * The location feed: post ids, posts and their LAST_MODIFIED times, parallel lists (one index is
 * one post in all three).
 */
public class FeedData {
    public static LinkedList<String> postIds = new LinkedList<>();
    public static LinkedList<Post> posts = new LinkedList<>();
    public static LinkedList<String> timestamps = new LinkedList<>();
}

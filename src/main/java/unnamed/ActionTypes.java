package unnamed;

/**
 * Values of the social server's STATUS field and of the ACTION fields the requests send.
 */
public class ActionTypes {
    public static final String SUCCESS = "SUCCESS", FAILURE = "FAILURE";
    public static final String FETCH_USER = "FETCH_USER", REGISTER = "REGISTER", USERNAME_REQUIRED = "USERNAME_REQUIRED";
    public static final String FOLLOW = "FOLLOW", UNFOLLOW = "UNFOLLOW", FOLLOW_TYPE_USER = "USER";
    public static final String FOLLOWERS = "FOLLOWERS", FOLLOWING = "FOLLOWING";
}

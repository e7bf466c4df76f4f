package unnamed;

/** Keys of the GET_NEWS_FEED request. */
public class FeedRequestKeys {
    public static final String latitudeKey = "LATITUDE", longitudeKey = "LONGITUDE", userNameKey = "USER_NAME", countKey = "COUNT";
}

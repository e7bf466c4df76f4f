package unnamed;

/**
 * One stored push message, as AppDatabaseHelper.getNotifications reads it back (the parts the list
 * shows and opens).
 */
public class NotificationItem {

    public int id;
    public String title, data, message, coverUrl;
    public boolean isRead;

    public NotificationItem(int id, String title, String action, String data, String message, String arrivalTime,
            String sentTime, String coverUrl, String readTime, boolean isRead) {
        this.id = id;
        this.title = title;
        this.data = data;
        this.message = message;
        this.coverUrl = coverUrl;
        this.isRead = isRead;
    }
}

package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrozo.app.home.NotificationWebView;
import com.iridiumgames.animeapp.R;

import java.util.ArrayList;

/**
 * Lists the stored notifications, unread ones in bold. Tapping one marks it read and opens its
 * page (DATA) in NotificationWebView.
 */
public class NotificationAdapter extends BaseAdapter {

    public Context context;
    public ArrayList notifications;

    public NotificationAdapter(Context context) {
        this.context = context;
        notifications = AppDatabaseHelper.getInstance().getNotifications();
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((NotificationItem) notifications.get(position)).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false);
        }
        final NotificationItem item = (NotificationItem) notifications.get(position);
        TextView title = view.findViewById(R.id.notification_title);
        title.setText(item.title);
        title.setTypeface(null, item.isRead ? Typeface.NORMAL : Typeface.BOLD);
        ((TextView) view.findViewById(R.id.notification_message)).setText(item.message);
        Glide.with(context).load(item.coverUrl).into((ImageView) view.findViewById(R.id.notification_cover));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDatabaseHelper.getInstance().markNotificationRead(item.id);
                context.startActivity(new Intent(context, NotificationWebView.class)
                        .putExtra("TITLE", item.title).putExtra("DATA", item.data));
            }
        });
        return view;
    }
}

/*
 * Inflates the messages page and, on each resume, rebuilds its list from FollowManager's
 * notifications, so ones added while the tab was away appear; an empty view stands in while there
 * are none.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.iridiumgames.animeapp.R;

import org.json.JSONObject;

/**
 * The messages tab: the notifications NotificationListenerService received, newest first.
 */
public class MessagesFragment extends Fragment {

    public ListView messagesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.axbits_messages_page, container, false);
        messagesList = rootView.findViewById(R.id.messages_list);
        // The ListView shows this view by itself whenever its adapter is empty.
        messagesList.setEmptyView(rootView.findViewById(R.id.messages_empty));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Built in onResume rather than onCreateView so returning to the tab picks up new
        // notifications.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        for (JSONObject notification : FollowManager.getInstance().getNotifications()) {
            // Each row is the text over its time; optString gives "" for a missing key.
            adapter.add(notification.optString("TEXT") + "\n" + notification.optString("NOTIFICATION_TIME"));
        }
        messagesList.setAdapter(adapter);
    }
}

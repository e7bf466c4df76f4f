/*
 * Robolectric tests that put the messages and account fragments in a bare FragmentActivity and
 * check that they show what FollowManager and CurrentUser already hold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.iridiumgames.animeapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The social home screen's other tabs. */
@RunWith(RobolectricTestRunner.class)
public class SocialTabsTest {

    /**
     * commitNow adds the fragment at once, so its views can be found on the returned activity
     * without idling the looper.
     */
    private static FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void messagesAndAccountShowWhatTheAppKnows() throws Exception {
        FollowManager.getInstance().addNotification("@kenji started following you", 1, "kenji", "2024-05-01 10:00", "1714557600000");
        ListView list = show(new MessagesFragment()).findViewById(R.id.messages_list);
        // The item is the notification text and its time joined by a newline.
        assertEquals("@kenji started following you\n2024-05-01 10:00", list.getAdapter().getItem(0));

        CurrentUser.getInstance().setProfile(new JSONObject("{\"USER_NAME\":\"sakura\",\"NAME\":\"Sakura Mori\"}"));
        FragmentActivity account = show(new AccountFragment());
        // The account screen shows USER_NAME with a leading @.
        assertEquals("@sakura", ((TextView) account.findViewById(R.id.account_user_name)).getText().toString());
    }
}

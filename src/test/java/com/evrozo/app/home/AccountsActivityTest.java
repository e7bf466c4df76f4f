/*
 * Signs in through Behind.signedInWithLists and opens AccountsActivity under MyApplication. It
 * then checks the header texts, the first page of the ViewPager and the link the alternative-app
 * button opens. The pager's adapter and child views arrive later, so Behind.await waits for both
 * before the first page is read.
 */
package com.evrozo.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evrozo.app.MyApplication;
import com.iridiumgames.animeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.CoinWallet;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AccountsActivityTest {
    @Test
    public void showsTheAccountHeaderTheMembershipTabAndTheAlternativeApp() throws Exception {
        Behind.signedInWithLists();
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        assertEquals("reader", accounts.titleText.getText().toString());
        assertEquals("reader@example.com", accounts.genreText.getText().toString());
        ViewPager pager = accounts.findViewById(R.id.viewpager);
        Behind.await(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals("My Account", pager.getAdapter().getPageTitle(0));
        // The membership text is the first child of the pager's first page. It must start with the
        // free-member text and end with the coin count that CoinWallet holds.
        String membership = ((TextView) ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(membership, membership.startsWith("Free member with ads") && membership.endsWith("Coins: " + CoinWallet.getInstance().getCoins()));
        accounts.findViewById(R.id.alternative_app).performClick();
        assertEquals("https://www.video-portal.example/account/activation-app", shadowOf(accounts).getNextStartedActivity().getDataString());
    }
}

/*
 * Shows the signed-in user's account screen. The toolbar and header show the name, email and photo
 * kept in AppState, and a button opens an external activation URL with an ACTION_VIEW intent. A
 * tabbed ViewPager holds a single membership page. onCreate sets the layout, stores the static
 * instance and only then runs initViews, because the photo load and the membership page both take
 * that instance as their context. The pager's adapter is built on a background thread and attached
 * later on the main thread, after the tabs have already been linked to the pager. onResume records
 * this screen as AppState.currentActivity, which the ad listeners use to show ads.
 */
package com.evrozo.app.home;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.iridiumgames.animeapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppState;
import unnamed.MembershipFragment;
import unnamed.ServerConfig;

public class AccountsActivity extends AppCompatActivity {
    /**
     * Static reference to the latest created account screen, assigned in onCreate before initViews
     * runs, and passed as the Context to Picasso and MembershipFragment.
     */
    public static AppCompatActivity instance;
    public Toolbar toolbar;
    public ActionBar actionBar;
    public TabLayout tabLayout;
    public int pageIndex = 0;
    public TextView titleText;
    public ImageView coverImage;
    public TextView genreText;
    public TextView pageTitle = null;

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        Button altApp = findViewById(R.id.alternative_app);
        altApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(ServerConfig.getInstance().getAccountActivationAppUrl()));
                startActivity(intent);
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title is set through the same action bar that is stored in the field a few lines
        // below.
        getSupportActionBar().setTitle(AppState.userName);



        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ViewPager viewPager = findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        titleText = findViewById(R.id.anime_title_full_text);
        coverImage  = findViewById(R.id.anime_cover_url);
        genreText  = findViewById(R.id.genre_text);
        titleText.setText(AppState.userName);
        genreText.setText(AppState.userEmail);
        // The photo is requested only when a URL is known; the loading drawable shows while it
        // loads and the launcher drawable replaces it on failure.
        if(AppState.userPhotoUrl != null) {
            Picasso.with(instance).load(AppState.userPhotoUrl).placeholder(R.drawable.loading).error(R.drawable.launcher).into(coverImage, new Callback() {
                public void onSuccess() {

                }

                public void onError() {

                }
            });
        }
    }
    private void setupViewPager(ViewPager viewPager) {
        // The adapter and its page are created on the thread pool, and onPostExecute attaches the
        // adapter on the main thread. Until then the pager has no adapter and the tab strip stays
        // empty.
        new AsyncTask<Void, Void, Void>() {
            AccountsPagerAdapter pagerAdapter = null;
            protected Void doInBackground(Void... voids) {
                pagerAdapter = new AccountsPagerAdapter(getSupportFragmentManager());
                // The only page added, titled from the my_account string resource.
                pagerAdapter.addPage(new MembershipFragment(instance), getResources().getString(R.string.my_account));
                return null;
            }

            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                viewPager.setAdapter(pagerAdapter);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaccount);
        // Must come before initViews, which reads instance for the photo load and the membership
        // page.
        instance= this;
        initViews();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Lets code outside this screen reach the foreground activity, for example AdLoadListener
        // when it shows an ad.
        AppState.currentActivity = this;
    }
    /**
     * Pager adapter backed by two parallel lists. addPage appends to both together, so the title
     * at index i always belongs to the fragment at index i.
     */
    public static class AccountsPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public AccountsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows the fragment list, so pages added before the adapter is
            // attached are all counted.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the title list directly, so a position at or beyond getCount() throws
            // IndexOutOfBoundsException.
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }
}

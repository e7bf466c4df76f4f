/*
 * Builds the feed tab in code: an entry bar with write and camera buttons above a list backed by a
 * static adapter over FeedData. fetchFeed starts GetNewsFeedListService with a result receiver
 * that calls back into this fragment. onSuccess compares the post count from before and after a
 * page to decide whether paging is over, and onError stops paging. The scroll listener asks for
 * the next page when the last row is visible and nothing is pending or finished.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.evrozo.app.axbits.imps.CommonResultReceiver;
import com.evrozo.app.axbits.intentservices.GetNewsFeedListService;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;

import java.io.File;
import java.util.List;

/**
 * The feed tab: the location feed (FeedData) through GetNewsFeedListService, more posts when the
 * list is scrolled to its end, and the entries to a new post (written, or from a camera photo).
 */
public class FeedAdapterHolder extends Fragment implements CommonResultReceiver.ResultCallback {
    /**
     * Static, so every instance of this fragment shares it and it outlives the view; it reads
     * FeedData's lists directly. A null profile means no header row, so list positions equal
     * FeedData indexes.
     */
    public static FeedListAdapter adapter = new FeedListAdapter() {
        @Override
        public List<String> ids() { return FeedData.postIds; }

        @Override
        public List<Post> items() { return FeedData.posts; }

        @Override
        public CurrentUser profile() { return null; }

        // Makes getView call enableProfileClick on every feed row.
        @Override
        public boolean profileClickable() { return true; }
    };
    public CommonResultReceiver resultReceiver;
    /** loadingMore blocks a second request; endReached stops asking once a page brought nothing. */
    public boolean loadingMore, endReached;
    /**
     * Post count when a page request started, or -1 for a first load, which no size can equal, so
     * a first load never sets endReached.
     */
    public int sizeBeforeLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Results are delivered on the main looper, so onSuccess can touch the adapter directly.
        resultReceiver = new CommonResultReceiver(new Handler(AppContext.getCurrentActivity().getMainLooper()));
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout entries = new LinearLayout(getContext());
        TextView write = new TextView(getContext());
        write.setText("What's on your mind?");
        write.setPadding(32, 32, 32, 32);
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.instance.hideTabs();
                HomeActivity.instance.showFragment(new NewPostFragment(), NewPostFragment.class.getName());
            }
        });
        TextView camera = new TextView(getContext());
        camera.setText("Camera");
        camera.setPadding(32, 32, 32, 32);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomeActivity reads the photo from captureUri when request 123 comes back.
                File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
                // Creates the pictures directory if it does not exist yet, before the camera
                // writes into it.
                file.getParentFile().mkdirs();
                // The authority must match the FileProvider the app declares under its package
                // name plus ".fileprovider"; the camera app writes the full-size photo to this
                // content URI.
                SocialState.captureUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
                // Started from the activity, not the fragment, so the result comes back to the
                // activity with code 123.
                getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, SocialState.captureUri), 123);
            }
        });
        // Zero width with weight 1 lets the write entry take all the width the camera entry
        // leaves.
        entries.addView(write, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        entries.addView(camera);
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, e.g. 10 rows with first visible 6 and 4
                // visible; an empty list is skipped, and the two flags keep repeated scroll events
                // from sending more requests.
                if (totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore && !endReached) {
                    fetchFeed(true);
                }
            }
        });
        root.addView(entries);
        // Zero height with weight 1 gives the list all the height below the entry bar.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // A first load runs each time the view is created.
        fetchFeed(false);
        return root;
    }

    public void fetchFeed(boolean more) {
        loadingMore = true;
        // Every request reopens paging; onSuccess or onError decides again.
        endReached = false;
        sizeBeforeLoad = more ? FeedData.postIds.size() : -1;
        resultReceiver.setCallback(this);
        Intent intent = new Intent(AppContext.getCurrentActivity(), GetNewsFeedListService.class);
        // Only page requests carry the LOADMORE extra; a first load sends none.
        if (more) intent.putExtra("LOADMORE", "LOADMORE");
        intent.putExtra("RESULT_RECEIVER", resultReceiver);
        AppContext.getCurrentActivity().startService(intent);
    }

    @Override
    public void onSuccess(Object result) {
        loadingMore = false;
        // E.g. 20 posts before a page and still 20 after: the page brought nothing, so paging
        // stops.
        endReached = FeedData.postIds.size() == sizeBeforeLoad;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Exception exception) {
        loadingMore = false;
        // With endReached set the scroll listener stops asking; only a new first load from
        // onCreateView clears it.
        endReached = true;
    }
}

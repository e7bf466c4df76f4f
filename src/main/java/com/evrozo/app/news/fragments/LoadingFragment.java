/*
 * Shows the loading page's progress bar and turns the progress numbers that the feed services send
 * into bar updates. onCreateView inflates the layout, binds a DownloadReceiver and publishes the
 * fragment through the static instance, which the services use to reach progressReceiver. When a
 * reported value reaches 100, the receiver hides the bar and asks the main activity for its home
 * page.
 */
package com.evrozo.app.news.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.iridiumgames.animeapp.R;

import unnamed.NewsReaderState;

public class LoadingFragment extends Fragment {

    /**
     * Set only on a fresh onCreateView; a service that finds it still null throws on its send,
     * catches the exception and loses that one report.
     */
    public static LoadingFragment instance;

    public ResultReceiver progressReceiver;

    public View rootView;

    public NumberProgressBar progressBar;

    private void bindViews(View view) {

        progressBar = view.findViewById(R.id.home_number_progress_bar);
        // The Handler is made on the main thread, which runs onCreateView, so onReceiveResult runs
        // there and may touch the views.
        progressReceiver = new DownloadReceiver(new Handler());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A restored fragment uses the base view and skips bindViews, so instance and
        // progressReceiver are not set on that path.
        if (savedInstanceState != null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(R.layout.loading_screen, container, false);

        bindViews(rootView);

        instance = this;
        return rootView;
    }

    public class DownloadReceiver extends ResultReceiver {

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // Results with any other code are ignored.
            if (resultCode == NewsReaderState.progressResultCode) {

                int progress = resultData.getInt("progress");

                if (progress >= 0) {
                    progressBar.setProgress(progress);

                    // Shift the bar colour from red through yellow to green
                    int red = 255;
                    int green = 255;

                    // Above 50, red falls by 5 per point; below 50, green rises by 5 per point. So
                    // 30 gives (255, 150, 0), 50 gives (255, 255, 0), 80 gives (105, 255, 0) and
                    // 100 gives (5, 255, 0).
                    if (progress > 50) {
                        red = 255 - (progress - 50) * 5;
                    }

                    if (progress < 50) {
                        green = progress * 5;
                    }

                    progressBar.setReachedBarColor(Color.rgb(red, green, 0));

                    if (progress >= 100) {

                        try {
                            progressBar.setVisibility(View.GONE);
                            // Passes the home fragment's current pageIndex; any exception here is
                            // only logged, and the bar stays hidden.
                            NewsReaderState.getMainActivity().showHomePage(NewsReaderState.getMainActivity().homePageFragment.pageIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {

                    // A negative progress is a failure report: the bar is hidden and no page
                    // change follows.
                    String error = resultData.getString("reason");
                    progressBar.setVisibility(View.GONE);

                }
            }

        }

    }

}

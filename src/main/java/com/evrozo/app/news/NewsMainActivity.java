/*
 * Hosts the news reader. On creation it registers itself with NewsReaderState, shows a full-screen
 * loading page, then starts seven scraping services that fill NewsReaderState.newsItems in the
 * background. Pages are swapped into the content_frame container through showFragment, which
 * clears the back stack for the home and loading pages and stacks every other page. The loading
 * page gives way once LoadingFragment reports full progress and calls showHomePage, which brings
 * back the action bar and system UI. A static main-thread Handler lets other code have the
 * activity check the server status and, when needed, block use with a maintenance or update
 * dialog.
 */
package com.evrozo.app.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.iridiumgames.animeapp.R;
import com.evrozo.app.news.fragments.LoadingFragment;
import com.evrozo.app.news.services.AnimeNewsNetoworkNewsService;
import com.evrozo.app.news.services.AnimeShinBunNewsService;
import com.evrozo.app.news.services.CrunchyRollNewsService;
import com.evrozo.app.news.services.HeartOfMangaNewsService;
import com.evrozo.app.news.services.MangaTokyoNewsService;
import com.evrozo.app.news.services.MyAnimeListNewsService;
import com.evrozo.app.news.services.OtakuModeNewsService;

import unnamed.NewsReaderState;
import unnamed.HomePageFragment;
import unnamed.NewsListAdapter;
import unnamed.NewsPageFragment;
import unnamed.SearchFragment;

public class NewsMainActivity extends AppCompatActivity {

	/**
	 * Static, so it keeps the name of the last page shown across activity instances; each show
	 * method sets it and passes it on as the fragment tag.
	 */
	public static String currentPageName = "Main";

	public ListView searchResultListView;

	/**
	 * Static handle to the main-thread Handler built in initMessageHandler; it stays null until
	 * onCreate has run.
	 */
	public static Handler messageHandler;

	public HomePageFragment homePageFragment;

	public NewsPageFragment newsPageFragment;

	public LoadingFragment loadingFragment;

	/**
	 * Fragment last placed by showFragment; pages other than home and loading compare their tag
	 * with its tag to decide on a back-stack entry.
	 */
	public Fragment currentFragment;

	public View contentFrame;

	public RelativeLayout rootView;

	/**
	 * System UI flags read from rootView in onCreate, before the loading screen hides the system
	 * bars, so restoreSystemUi can go back to them.
	 */
	public int defaultSystemUiVisibility;
	
	/**
	 * Each start method builds its intent from NewsReaderState.getMainActivity(), so
	 * NewsReaderState.setMainActivity must have run first.
	 */
	public void startCrunchyRollService() {
		Intent intent = new Intent(NewsReaderState.getMainActivity(), CrunchyRollNewsService.class);
		NewsReaderState.getMainActivity().startService(intent);
	}

	public void startOtakuModeNewsService() {
		Intent intent = new Intent(NewsReaderState.getMainActivity(), OtakuModeNewsService.class);
		NewsReaderState.getMainActivity().startService(intent);
	}

	public void startAnimeNewsNetworkService() {
		Intent intent = new Intent(NewsReaderState.getMainActivity(), AnimeNewsNetoworkNewsService.class);
		NewsReaderState.getMainActivity().startService(intent);
	}

	public void startMangaTokyoNewsService() {
		Intent intent = new Intent(NewsReaderState.getMainActivity(), MangaTokyoNewsService.class);
		NewsReaderState.getMainActivity().startService(intent);
	}

	public void startMyAnimeListNewsService() {
		Intent intent = new Intent(NewsReaderState.getMainActivity(), MyAnimeListNewsService.class);
		NewsReaderState.getMainActivity().startService(intent);
	}

	public void startHeartOfMangaService() {
		Intent intent = new Intent(NewsReaderState.getMainActivity(), HeartOfMangaNewsService.class);
		NewsReaderState.getMainActivity().startService(intent);
	}

	public void startAnimeShinBunService() {
		Intent intent = new Intent(NewsReaderState.getMainActivity(), AnimeShinBunNewsService.class);
		NewsReaderState.getMainActivity().startService(intent);
	}

	/**
	 * Swaps the given fragment into content_frame under tag and records it as currentFragment; a
	 * null fragment leaves everything unchanged.
	 */
	public void showFragment(Fragment fragment, String tag) {

		FragmentManager fragmentManager = getSupportFragmentManager();

		if (fragment != null) {

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			// Home and loading pages call fragmentManager.popBackStackImmediate() until it returns false, and an
			// exception just ends that loop. Other pages call addToBackStack(tag) only when the tag differs
			// from the current fragment's.
			if (fragment instanceof HomePageFragment || fragment instanceof LoadingFragment) {
				try {
					while (fragmentManager.popBackStackImmediate())
						;
				} catch (Exception e) {
				}

			} else {
				if (tag != currentFragment.getTag()) {
					fragmentTransaction.addToBackStack(tag);
				}
			}

			// Set before replace, since custom animations apply only to operations added after the
			// call; fade_in serves as both the enter and the exit animation.
			fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_in);
			fragmentTransaction.replace(R.id.content_frame, fragment, tag);
			fragmentTransaction.commit();
			// Runs the commit at once instead of later on the main thread, so callers such as
			// showHomePage work on a fragment that is already in place.
			fragmentManager.executePendingTransactions();
			currentFragment = fragment;
		}
	}

	/**
	 * Looks the views up through the activity, not through the passed rootView, so it only works
	 * after setContentView.
	 */
	public void findView(View rootView) {
		searchResultListView = findViewById(R.id.search_result_list_view);

		contentFrame = findViewById(R.id.content_frame);
	}

	/**
	 * Puts back the flags saved in onCreate, undoing hideSystemUi.
	 */
	private void restoreSystemUi() {

		rootView.setSystemUiVisibility(defaultSystemUiVisibility);

	}

	private void hideSystemUi() {

		// Fullscreen, immersive sticky mode
		rootView.setSystemUiVisibility(0x00001307);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that everything reached from here, including the service
		// start methods, finds this activity through NewsReaderState.
		NewsReaderState.setMainActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity_main);
		rootView = findViewById(R.id.root_view);
		findView(rootView);
		// The handler is made before the services below are started.
		initMessageHandler();

		defaultSystemUiVisibility = rootView.getSystemUiVisibility();

		homePageFragment = new HomePageFragment();

		loadingFragment = new LoadingFragment();

		// The loading page goes up first, with the action bar and system bars hidden; then the
		// seven feed services start, and each one reports progress to the loading page when its
		// fetch ends.
		showLoadingScreen();

		startCrunchyRollService();

		startOtakuModeNewsService();

		startAnimeNewsNetworkService();

		startMangaTokyoNewsService();

		startMyAnimeListNewsService();

		startHeartOfMangaService();

		startAnimeShinBunService();

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Replaces the current page with the home page at pageIndex and brings back the action bar and
	 * system bars.
	 */
	public void showHomePage(int pageIndex) {

		// Does nothing while NewsReaderState.newsItems is empty, so the loading page stays up if every
		// feed came back empty.
		if (NewsReaderState.newsItems.size() <= 0) {
			return;
		}

		if (homePageFragment == null) {
			homePageFragment = new HomePageFragment();
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().show();
		}

		// Both the search fragment's static instance and its list must exist; the list then gets a
		// new NewsListAdapter.
		if (SearchFragment.instance != null && SearchFragment.instance.listView != null) {
			SearchFragment.instance.listView.setAdapter(new NewsListAdapter());
		}

		currentPageName = "HomePageContainerFragment";
		showFragment(homePageFragment, currentPageName);
		// Set after showFragment has run the transaction and before refresh is called.
		homePageFragment.pageIndex = pageIndex;
		homePageFragment.refresh();

		restoreSystemUi();

	}

	/**
	 * Shows the loading page, clearing the back stack through showFragment, and hides the action
	 * bar and system bars.
	 */
	public void showLoadingScreen() {
		if (loadingFragment == null) {
			loadingFragment = new LoadingFragment();
		}

		currentPageName = "LoadingFragment";
		// currentFragment is assigned before the call, and showFragment sets it again once the
		// transaction has run.
		showFragment(currentFragment = loadingFragment, currentPageName);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		hideSystemUi();
	}

	/**
	 * Builds the Handler on the main looper, so messages sent from any thread are handled on the
	 * UI thread, where the dialogs can be shown.
	 */
	public final void initMessageHandler() {
		messageHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message itself is not read; the status at handling time decides. A status of
				// 0 shows the maintenance dialog, 1 does nothing, and every other value shows the
				// update dialog.
				switch (NewsReaderState.getServerStatus()) {
				case 0:
					showMaintenanceDialog();
					break;
				case 1:
					break;
				default:
					showUpdateDialog();
					break;
				}
			}
		};

	}

	/**
	 * Shows the news page and the action bar without touching the system bars; showFragment adds a
	 * back-stack entry when the tag differs from the current fragment's.
	 */
	public void showNewsPage() {
		if (newsPageFragment == null) {
			newsPageFragment = new NewsPageFragment();
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().show();
		}

		currentPageName = "NewsPageFragment";
		showFragment(newsPageFragment, currentPageName);
	}

	/**
	 * Non-cancelable dialog whose only button opens NewsReaderState.getMaintenanceUrl() and then
	 * ends the activity and the process, so the app can't be used while the status is 0.
	 */
	public void showMaintenanceDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage("We will be back shortly!!");
		dialog.setTitle("Server under maintenance");
		dialog.setCancelable(false);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "More Info", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.dismiss();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(NewsReaderState.getMaintenanceUrl()));
				// The view intent is started before the process is killed, so it is handed to the
				// system first.
				startActivity(browserIntent);
				NewsReaderState.getMainActivity().setResult(RESULT_CANCELED);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);

			}
		});

		dialog.show();
	}

	/**
	 * Same flow as showMaintenanceDialog, but it opens NewsReaderState.getUpdateUrl(); it is shown
	 * for any server status other than 0 and 1.
	 */
	public void showUpdateDialog() {

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setMessage("Please update your app");
		alertDialog.setTitle("Update Available!!");
		alertDialog.setCancelable(false);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update App", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(NewsReaderState.getUpdateUrl()));
				startActivity(browserIntent);
				NewsReaderState.getMainActivity().setResult(RESULT_CANCELED);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});

		alertDialog.show();
	}
}

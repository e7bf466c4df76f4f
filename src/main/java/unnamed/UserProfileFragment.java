/*
 * Shows a profile screen for either the signed-in user (no-argument constructor) or another user
 * (id constructor), with a feed list, follow controls and a profile picture upload flow.
 * onCreateView inflates and binds the views, wires listeners, loads the profile, which is fetched
 * in the background for another user, and asks a feed service for rows. Every service reply
 * arrives through one CommonResultReceiver whose callback is this fragment, and goes from
 * onSuccess to onUploadUpdate. An upload runs from onPickResult to prepareFilePath, then
 * requestAttachmentId, then the FILE_PATH reply, startUpload, and percentage replies up to 100.
 * State is shared with other screens through static SocialState, FeedListAdapter.postIds and the
 * static instance field.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ch.halcyon.squareprogressbar.SquareProgressBar;

import com.bumptech.glide.Glide;

import com.iridiumgames.animeapp.R;
import com.evrozo.app.axbits.imps.CommonResultReceiver;
import com.evrozo.app.axbits.intentservices.GetNewAttachmentID;
import com.evrozo.app.axbits.intentservices.GetNewsFeedListService;
import com.evrozo.app.axbits.intentservices.UploadFileService;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Implements ResultCallback so the shared receiver routes service replies here, and
 * OnClickListener for the header and upload buttons.
 */
public class UserProfileFragment extends Fragment implements CommonResultReceiver.ResultCallback, View.OnClickListener {

	public ListView feedList;
	public BaseAdapter feedAdapter;
	/**
	 * Set from the service reply that carries FILE_PATH and cleared on completion or cancel; it
	 * also serves as a SocialState pending-upload key.
	 */
	public String attachmentId;
	/**
	 * Copied from profileUser.followerCount when a follow or unfollow changes it, then shown in
	 * PostView.followersCountText.
	 */
	public long followerCount = 0;
	public View followContainer;
	public ImageView followIcon;
	public View cancelButton;
	public View backButtonContainer;
	/**
	 * Assigned in onCreateView, so it refers to the most recently created view's fragment.
	 */
	public static UserProfileFragment instance;
	public View newPostPreviewHolder;
	public SquareProgressBar uploadProgress;
	/**
	 * Set in the no-argument constructor for the own profile; for another user it stays null until
	 * the background load in loadProfileIfNeeded finishes.
	 */
	public CurrentUser profileUser = null;
	public View rootView;
	public View backButton;
	public View optionButton, shareButton;
	/**
	 * Created in onCreateView on the main looper, so callbacks run on the UI thread; it must exist
	 * before any setCallback call.
	 */
	public CommonResultReceiver resultReceiver = null;
	/**
	 * The local path sent for an attachment id; it is removed from the pending uploads together
	 * with attachmentId.
	 */
	public String pendingFilePath;
	/**
	 * Guards scroll-triggered paging, and loadMoreCount records the row count when the request
	 * went out. With 20 rows, a reply that leaves 20 keeps loadingMore true, while one that brings
	 * 30 clears it.
	 */
	public boolean loadingMore = false;
	public int loadMoreCount;
	/**
	 * Non-null means another user's profile. It selects PreviewAdapter, hides the header buttons,
	 * shows the back button and adds PREVIEW to feed requests.
	 */
	public String profileUserId;
	public View retryButton;
	public String downloadUrl;
	public View successButton;

	/**
	 * Leaves profileUser null so that loadProfileIfNeeded fetches it.
	 */
	public UserProfileFragment(String profileUserId) {
		this.feedAdapter = new PreviewAdapter();
		this.profileUserId = profileUserId;
	}

	public UserProfileFragment() {
		this.feedAdapter = new FeedListAdapter();
		this.profileUser = CurrentUser.getInstance();
	}

	/**
	 * Must run after bindViews, because cancelButton and retryButton come from it; backButton is
	 * null-checked before use.
	 */
	private void setupClickListeners() {
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HomeActivity.instance.onBackPressed();
				}
			});
		}

		cancelButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
	}

	/**
	 * Needs rootView to be inflated first; it also registers this fragment for the option and
	 * share buttons.
	 */
	private void bindViews() {
		this.backButtonContainer = rootView
				.findViewById(R.id.profile_back_button_container);
		this.optionButton = rootView.findViewById(R.id.profile_option_button);
		this.shareButton = rootView.findViewById(R.id.profile_share_button);
		this.backButton = rootView.findViewById(R.id.profile_back_button);
		this.optionButton.setOnClickListener(this);
		this.shareButton.setOnClickListener(this);

		// updateProfileView may later show optionButton again when the loaded user is not the
		// signed-in one.
		if (profileUserId != null) {
			this.optionButton.setVisibility(View.GONE);
			this.shareButton.setVisibility(View.GONE);
			this.backButtonContainer.setVisibility(View.VISIBLE);

		}
		feedList = this.rootView
				.findViewById(R.id.news_feed_scroll_list_view);
		this.followContainer = rootView.findViewById(R.id.follow_container);
		this.followIcon = rootView.findViewById(R.id.follow_icon);
		this.newPostPreviewHolder = rootView
				.findViewById(R.id.new_post_preview_holder);
		this.uploadProgress = rootView
				.findViewById(R.id.new_post_image_preview);
		this.cancelButton = rootView
				.findViewById(R.id.new_post_cancel_button);
		this.retryButton = rootView
				.findViewById(R.id.new_post_retry_button);
		this.successButton = rootView
				.findViewById(R.id.new_post_success_button);

		// The preview starts empty and hidden until prepareFilePath shows it.
		uploadProgress.setImageBitmap(null);
		newPostPreviewHolder.setVisibility(View.GONE);

	}

	/**
	 * For another user without a loaded profile, fetches it in the background and calls
	 * updateProfileView on the main thread; otherwise calls it at once with profileUser.
	 */
	private void loadProfileIfNeeded() {
		if (profileUserId != null && profileUser == null) {
			new AsyncTask<Void, Void, Void>() {
				CurrentUser profile = null;

				@Override
				protected Void doInBackground(Void... params) {
					JSONObject jobj = requestProfile();
					try {
						// A response with no status, or with a status other than success, leaves
						// profile null.
						if (jobj != null && jobj.has(ApiKeys.statusKey)) {
							String action = jobj.getString(ApiKeys.statusKey);
							if (action.equalsIgnoreCase(ActionTypes.SUCCESS)) {
								JSONObject user = jobj
										.getJSONObject(ApiKeys.dataKey);
								this.profile = new CurrentUser();
								this.profile.setProfile(user);

							} else if (action.equalsIgnoreCase(ActionTypes.FAILURE)) {

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Waits until the signed-in user is known
					while (CurrentUser.getInstance().getUserName() == null) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Returning only after the wait means updateProfileView, which calls
					// equalsIgnoreCase on the signed-in name, never runs while that name is null.
					return null;
				}

				protected void onPostExecute(Void result) {
					// profile stays null when the request or parsing failed. updateProfileView
					// then shows an error and leaves the screen, unless it was already left.
					UserProfileFragment.this.profileUser = this.profile;
					if (isAdded())
						UserProfileFragment.this
								.updateProfileView(UserProfileFragment.this.profileUser);
				};

				// Encodes {USER: id} onto the profile URL and retries on exceptions. After the
				// 100th failure count reaches 100, the loop ends and jobj is still null. If
				// building the request fails first, jobj is null, so the put in the catch throws,
				// is swallowed, and null is returned.
				protected org.json.JSONObject requestProfile() {
					org.json.JSONObject jobj;
					String url;
					jobj = null;
					try {
						JSONObject jobject = new JSONObject();
						jobject.put("USER", profileUserId);
						String requestData = JsonEncoder.encode(jobject);
						int count = 0;
						boolean success = false;
						while (!success) {
							try {
								url = ApiUrls.profileUrl() + requestData;
								jobj = ApiClient.getJson(url);
								success = true;
							} catch (Exception e) {
								e.printStackTrace();
								count++;
								if (count < 100)
									continue;
								else
									success = true;
							}
						}
						return jobj;
					} catch (Exception e) {
						try {
							jobj.put("STATUS", false);
						} catch (Exception ex) {
						}
						e.printStackTrace();
						return jobj;
					}

				};
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			updateProfileView(profileUser);
		}

	}

	/**
	 * A null user gives a toast and a back navigation. Otherwise it picks own or other mode by a
	 * case-insensitive username match, tints the follow icon by follow state, then installs the
	 * paging scroll listener and the adapter.
	 */
	public final void updateProfileView(CurrentUser user) {

		if (user == null) {

			Toast.makeText(AppContext.getCurrentActivity(), "Unable to load profile",
					Toast.LENGTH_LONG).show();
			HomeActivity.instance.onBackPressed();
			return;
		}

		if (CurrentUser.getInstance() != null
				&& CurrentUser.getInstance().getUserName().equalsIgnoreCase(user.getUserName())) {
			if (optionButton != null) {
				optionButton.setVisibility(View.GONE);
				shareButton.setVisibility(View.VISIBLE);
			}
			followIcon.setVisibility(View.GONE);
			followContainer.setVisibility(View.GONE);
		} else {
			if (optionButton != null) {
				optionButton.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.GONE);
			}
			if (FollowManager.getInstance().isFollowing(user.getUserName())) {
				followIcon.setColorFilter(getResources().getColor(
						R.color.dot_light_screen4), PorterDuff.Mode.SRC_IN);
			} else {
				followIcon.setColorFilter(getResources().getColor(
						R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
			}
			followIcon.setVisibility(View.VISIBLE);
			followContainer.setVisibility(View.VISIBLE);
		}
		feedList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Stores the scroll position in SocialState for other code to read.
				SocialState.firstVisibleItem = firstVisibleItem;
				SocialState.visibleItemCount = visibleItemCount;
				// Fires at the bottom: first 15 plus 5 visible equals a total of 20. The non-zero
				// check keeps an empty list from triggering a load.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount != 0) {
					if (!loadingMore) {
						loadingMore = true;
						loadMoreCount = totalItemCount;
						// forceRefresh bypasses the postIds guard, and moreData adds LOADMORE to
						// the request.
						UserProfileFragment.this.fetchNewsFeed(true, true);
					}
				}

			}
		});
		feedList.setAdapter(feedAdapter);
	}

	/**
	 * Only request code 999 with RESULT_OK starts prepareFilePath; any other result is ignored.
	 */
	public void onPickResult(int requestCode, int responseCode, String uri) {

		if (requestCode == 999 && responseCode == Activity.RESULT_OK)
			prepareFilePath(uri);

	}

	/**
	 * Branches on the reply's keys: FILE_PATH starts the upload, TAG_PERCENTAGE moves the
	 * progress, and anything else greys out the bar and makes it indeterminate. A message that
	 * fails to parse, or lacks a key read in its branch, ends in the catch, which only refreshes
	 * the adapter.
	 */
	public void onUploadUpdate(String message) {
		try {
			JSONObject jobj = new JSONObject(message);
			if (jobj.has("FILE_PATH")) {
				// 1 marks an upload in progress; completion and cancel set it back to 0.
				SocialState.uploadState = 1;
				attachmentId = jobj.getString("ATTACHMENT_ID");

				String path = jobj.getString("FILE_PATH");
				String fileSize = jobj.getString("FILE_SIZE");
				uploadProgress.setIndeterminate(false);
				uploadProgress.setProgress(0);
				// The file path was already added in requestAttachmentId; both keys are removed at
				// completion or cancel.
				SocialState.addPendingUpload(attachmentId);
				startUpload(attachmentId, path, fileSize);
				showCancelButton();
			} else if (jobj.has("TAG_PERCENTAGE")) {
				uploadProgress.setHoloColor(R.color.dot_dark_screen1);
				double percentage = jobj
						.getDouble("TAG_PERCENTAGE");
				uploadProgress.setIndeterminate(false);
				uploadProgress.setProgress(percentage);
				uploadProgress.setImageGrayscale(false);
				// Completion requires THUMB_URL and DOWNLOAD_URL in the same message; if either is
				// missing, the catch runs instead.
				if (percentage >= 100) {
					SocialState.uploadState = 0;
					showSuccessButton();
					newPostPreviewHolder.setVisibility(View.GONE);
					uploadProgress.setImageBitmap(null);
					String thumbNailUrl = jobj
							.getString("THUMB_URL");
					downloadUrl = jobj
							.getString("DOWNLOAD_URL");
					CurrentUser.getInstance().setThumbUrl(thumbNailUrl);
					CurrentUser.getInstance().setDownloadUrl(downloadUrl);
					// Both timestamps are System.currentTimeMillis written as decimal strings.
					CurrentUser.getInstance().setPictureUpdatedAt(String.valueOf(System.currentTimeMillis()));
					SocialState.uploadState = 0;
					SocialState.removePendingUpload(attachmentId);
					SocialState.removePendingUpload(pendingFilePath);
					attachmentId = null;
					SocialState.profileUpdatedAt = String.valueOf(System.currentTimeMillis());
					// Lets the rows rebuild with the new picture.
					feedAdapter.notifyDataSetChanged();
				}
			} else {
				uploadProgress.setHoloColor(R.color.bg_screen1);
				uploadProgress.setImageGrayscale(true);
				uploadProgress.setIndeterminate(true);

			}
		} catch (Exception e) {
			feedAdapter.notifyDataSetChanged();
			this.feedAdapter.notifyDataSetChanged();
		}
	}

	public void hideSuccessButton() {
		successButton.setVisibility(View.GONE);
	}

	public void showCancelButton() {
		cancelButton.setVisibility(View.VISIBLE);
	}

	public void showSuccessButton() {
		successButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Re-registers the callback, then starts UploadFileService with the path, id, size and
	 * receiver; its percentage replies return through the same receiver.
	 */
	private void startUpload(String attachmentID, String path, String fileSize) {
		resultReceiver.setCallback(UserProfileFragment.this);
		Intent fileUpdateService = new Intent(AppContext.getCurrentActivity(),
				UploadFileService.class);
		fileUpdateService.putExtra("FILE_PATH", path);
		fileUpdateService.putExtra("ACTION", Boolean.TRUE);
		fileUpdateService.putExtra("ATTACHMENT_ID",
				attachmentID);
		fileUpdateService.putExtra("RESULT_RECEIVER",
				resultReceiver);
		fileUpdateService.putExtra("FILE_SIZE", fileSize);
		AppContext.getCurrentActivity().startService(fileUpdateService);
	}

	/**
	 * An error is treated as a cancel: callOnClick runs the cancel case of onClick, which clears
	 * the pending state and hides the preview.
	 */
	@Override
	public void onError(Exception ex) {
		cancelButton.callOnClick();

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.profile_option_button:
			// The menu reads profileUser's name, so it opens only once the profile has loaded.
			if (profileUser != null)
				showPostMenu(view);
			break;
		case R.id.profile_share_button: {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// The text carries the signed-in user's name plus a store URL built from the package
			// name.
			String textToShare = "Hello,\nI am using "
					+ AppContext.getCurrentActivity().getResources()
							.getString(R.string.app_name) + ", Find me using @"
					+ CurrentUser.getInstance().getUserName() + ". Download app from ";
			textToShare = textToShare + "https://play.google.com/store/apps/details?id="+AppContext.getCurrentActivity().getPackageName();
			sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources()
					.getText(R.string.send_to)));
			break;
		}
		// Cancel only resets the shared and local upload state and hides the preview; no service
		// is contacted here.
		case R.id.new_post_cancel_button: {

			SocialState.uploadState = 0;
			SocialState.removePendingUpload(attachmentId);
			SocialState.removePendingUpload(pendingFilePath);
			attachmentId = null;
			newPostPreviewHolder.setVisibility(View.GONE);
			uploadProgress.setImageBitmap(null);

		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: the receiver must exist before loadProfileIfNeeded and fetchNewsFeed
		// call setCallback, and bindViews must run before setupClickListeners.
		resultReceiver = new CommonResultReceiver(
				new Handler(AppContext.getCurrentActivity().getMainLooper()));
		rootView = inflater.inflate(R.layout.axbits_profile_page, container,
				false);
		bindViews();
		instance = this;

		setupClickListeners();
		loadProfileIfNeeded();
		// Another user's profile always fetches its feed. The own profile reuses
		// FeedListAdapter.postIds when it already holds items.
		fetchNewsFeed(profileUserId != null, false);

		if (profileUserId == null) {
			// Only the own profile highlights tab 1.
			HomeActivity.instance.highlightTab(1);
		}
		return rootView;
	}

	/**
	 * Sends a request only when postIds is empty or forceRefresh is set. For the own profile it
	 * reads profileUser's name, which the no-argument constructor provides.
	 */
	private void fetchNewsFeed(boolean forceRefresh, boolean moreData) {
		if (FeedListAdapter.postIds.size() <= 0 || forceRefresh) {
			resultReceiver.setCallback(UserProfileFragment.this);
			Intent i = new Intent(AppContext.getCurrentActivity(), GetNewsFeedListService.class);

			if (profileUserId != null) {
				i.putExtra("PREVIEW", "PREVIEW");
				i.putExtra("USER_NAME", profileUserId);
			} else {
				i.putExtra("USER_NAME", profileUser.getUserName());
			}
			if (moreData) {
				i.putExtra("LOADMORE", "LOADMORE");
			}
			i.putExtra("RESULT_RECEIVER", resultReceiver);
			AppContext.getCurrentActivity().startService(i);
		}
	}

	@Override
	public void onDestroy() {
		// Leaving the screen restores the tabs and hides the back button; onResume reverses this
		// for another user's profile.
		HomeActivity.instance.showTabs();
		if (backButtonContainer != null) {
			backButtonContainer.setVisibility(View.GONE);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		HomeActivity.instance.showTabs();
		if (backButtonContainer != null) {
			backButtonContainer.setVisibility(View.GONE);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (profileUserId != null) {
			HomeActivity.instance.hideTabs();
		}
		if (backButtonContainer != null && profileUserId != null) {
			backButtonContainer.setVisibility(View.VISIBLE);
		}
		// Refreshes rows that may have changed while the fragment was paused.
		feedAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSuccess(Object result) {
		// A load that brought more rows lets the next one start.
		if (feedAdapter.getCount() > loadMoreCount) loadingMore = false;
		// Every reply, feed or upload, is cast to String and goes to onUploadUpdate, which picks a
		// branch by its JSON keys.
		UserProfileFragment.this.onUploadUpdate((String) result);

	}

	/**
	 * Reads the DATA column of the first row. A null cursor, a missing column or an empty result
	 * throws, and prepareFilePath catches that and falls back.
	 */
	public String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// Resolves the picked uri to a local file path, copying the data into the cache when needed
	public void prepareFilePath(String uri) {

		String imagePath = uri;
		if (imagePath.startsWith("file://")) {
			String newFileName = String.valueOf(System
					.currentTimeMillis()) + getImageExtension(imagePath);
			try {
				InputStream in = AppContext.getCurrentActivity().getContentResolver()
						.openInputStream(Uri.parse(imagePath));
				try {
					File newFile = new File(AppContext.getCurrentActivity().getExternalCacheDir(),
							newFileName);
					imagePath = newFile.getAbsolutePath();
					OutputStream out = new FileOutputStream(newFile);
					byte[] buffer = new byte[4096];
					int len;
					try {
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}

						out.flush();
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Ends with localPath pointing at the file to upload.
		String localPath = null;
		// A content uri resolves to its DATA column path when the provider has one; otherwise its
		// stream is copied into the cache. Either way the result goes to localPath and imagePath
		// is cleared.
		if (imagePath.startsWith("content:")) {
			String newFileName = String.valueOf(System
					.currentTimeMillis()) + getImageExtension(imagePath);
			try {
				String filePath = getRealPathFromUri(AppContext.getCurrentActivity(),
						Uri.parse(imagePath));
				if (filePath != null) {
					imagePath = filePath;
				} else {
					throw new Exception(" NOT FOUND");

				}
			} catch (Exception e) {
				try {
					InputStream in = AppContext.getCurrentActivity().getContentResolver()
							.openInputStream(Uri.parse(imagePath));
					try {
						File newFile = new File(AppContext.getCurrentActivity()
								.getExternalCacheDir(), newFileName);
						imagePath = newFile.getAbsolutePath();
						OutputStream out = new FileOutputStream(newFile);
						byte[] buffer = new byte[4096];
						int len;
						try {
							while ((len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}

							out.flush();
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			localPath = imagePath;
			imagePath = null;
		} else if (imagePath.startsWith("file:")) {
			try {
				String filePath = getRealPathFromUri(AppContext.getCurrentActivity(),
						Uri.parse(imagePath));
				if (filePath != null) {
					localPath = filePath;
				} else {
					throw new Exception(" NOT FOUND");
				}
				// Reached only when the media lookup succeeded. On the fallback path imagePath
				// keeps the uri, so the preview below loads it with Uri.parse instead of from
				// localPath.
				imagePath = null;
			} catch (Exception e) {
				if (imagePath.startsWith("file:///")) {
					localPath = imagePath.substring("file:///".length() - 1);
				} else {
					localPath = imagePath.substring("file:".length());
				}

			}
		} else {
			// A plain path is used as it is.
			localPath = imagePath;
			imagePath = null;
		}

		// Shows the preview with an indeterminate bar until the attachment id reply arrives, and
		// offers cancel rather than success.
		newPostPreviewHolder.setVisibility(View.VISIBLE);
		uploadProgress.getImageView().setImageBitmap(null);
		uploadProgress.setWidth(4);
		uploadProgress.setProgress(1);
		uploadProgress.setIndeterminate(true);
		uploadProgress.setRoundedCorners(true);

		uploadProgress.setHoloColor(R.color.dot_dark_screen1);
		uploadProgress.showProgress(true);
		hideSuccessButton();
		showCancelButton();

		// imagePath is non-null only after the file: fallback. Every other path clears it and
		// leaves the local file in localPath.
		if (imagePath != null) {
			Uri imageUri = Uri.parse(imagePath);
			Glide.with(AppContext.getCurrentActivity())
					.load(imageUri)
					.into(uploadProgress.getImageView());
		} else {
			Glide.with(AppContext.getCurrentActivity())
					.load(Uri.fromFile(new File(localPath)))
					.into(uploadProgress.getImageView());
		}
		uploadProgress.setImageScaleType(ImageView.ScaleType.FIT_XY);
		// On the file: fallback this sends the stripped path.
		requestAttachmentId(localPath);
		// Clears shared-intent data so a later screen does not reuse it.
		SocialState.sharedPath = null;
		SocialState.sharedStreams = null;
		SocialState.sharedText = null;
	}

	public static String getImageExtension(String path) {
		String imgExt = MimeTypeMap.getFileExtensionFromUrl(path);
		if (imgExt == null || imgExt.trim().length() <= 0) {
			imgExt = "png";
		}
		return "." + imgExt;
	}

	/**
	 * Marks the upload as started and records the path as pending before starting
	 * GetNewAttachmentID. Its reply with FILE_PATH and ATTACHMENT_ID continues in onUploadUpdate.
	 * The extras here use lowercase keys, unlike those of the upload service.
	 */
	private void requestAttachmentId(String filePath) {
		SocialState.uploadState = 1;
		resultReceiver.setCallback(UserProfileFragment.this);
		this.pendingFilePath = filePath;
		Intent intent = new Intent(AppContext.getCurrentActivity(),
				GetNewAttachmentID.class);
		intent.putExtra("filePath", filePath);
		intent.putExtra("resultReceiver",
				resultReceiver);
		SocialState.addPendingUpload(filePath);
		AppContext.getCurrentActivity().startService(intent);
	}

	/**
	 * Opens a popup sized to the window's visible frame, with delete and share-link hidden. The
	 * follow label follows the current state, and the follow entry is hidden on the own profile.
	 * Any exception is only printed.
	 */
	public final void showPostMenu(View view) {
		try {
			LayoutInflater inflater = (LayoutInflater) AppContext.getCurrentActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popup = (inflater).inflate(R.layout.axbits_posts_menu, null);

			final View deletePost = popup.findViewById(R.id.delete_post);
			final View sharePost = popup.findViewById(R.id.share_post);
			final View sharePostLink = popup.findViewById(R.id.share_post_link);
			final View closeView = popup.findViewById(R.id.close_view);
			final View followUser = popup.findViewById(R.id.follow_user);
			final View reportPost = popup.findViewById(R.id.report_post);
			TextView postMenuText = popup
					.findViewById(R.id.follow_user_text);
			deletePost.setVisibility(View.GONE);
			sharePostLink.setVisibility(View.GONE);

			Rect popupSize = new Rect();
			AppContext.getCurrentActivity().getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(popupSize);
			final PopupWindow popupWindow = new PopupWindow(popup,
					popupSize.width(), popupSize.height(), true);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

			// Requires profileUser to be non-null, which onClick checks before calling.
			if (FollowManager.getInstance().isFollowing(profileUser.getUserName())) {
				postMenuText.setText(AppContext.getCurrentActivity().getResources()
						.getString(R.string.unfollow_user));
			} else {
				postMenuText.setText(AppContext.getCurrentActivity().getResources()
						.getString(R.string.follow_user));
			}
			followUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles follow in the background, then recolours the icon and updates the
					// shared follower count text on the main thread.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							requestFollow();
							return null;

						}

						protected void onPostExecute(Void result) {
							super.onPostExecute(result);

							// isAdded is needed because getResources fails on a detached fragment.
							if (followIcon != null && isAdded()) {

								if (FollowManager.getInstance().isFollowing(profileUser.getUserName())) {
									followIcon.setColorFilter(getResources()
											.getColor(
													R.color.dot_light_screen4),
											PorterDuff.Mode.SRC_IN);
								} else {
									followIcon.setColorFilter(
											getResources().getColor(
													R.color.colorPrimary),
											PorterDuff.Mode.SRC_IN);
								}

							}
							// Shows the followerCount field, which keeps its earlier value,
							// starting at 0, when requestFollow changed nothing.
							PostView.followersCountText.setText(CountFormatter
									.format(followerCount));
							UserProfileFragment.this.feedAdapter
									.notifyDataSetChanged();
						}

						protected org.json.JSONObject requestFollow() {
							org.json.JSONObject jobj;
							String url;
							jobj = null;
							try {
								JSONObject jobject = new JSONObject();
								// Local follow state and both counters change before the server
								// call, and only when FollowManager reports the change. The action
								// is sent either way. The follower count starts from the profile's.
								if (!FollowManager.getInstance().isFollowing(
										profileUser.getUserName())) {
									if (FollowManager.getInstance()
											.follow(profileUser.getUserName())) {
										SocialState.followingCountDelta++;
										followerCount = ++profileUser.followerCount;
									}
									jobject.put("ACTION", ActionTypes.FOLLOW);
								} else {
									if (FollowManager.getInstance()
											.unfollow(profileUser.getUserName())) {
										SocialState.followingCountDelta--;
										followerCount = --profileUser.followerCount;
									}
									jobject.put("ACTION", ActionTypes.UNFOLLOW);
								}
								jobject.put("FOLLOW_TYPE", ActionTypes.FOLLOW_TYPE_USER);
								jobject.put("ID", profileUser.getUserName());
								String requestData = JsonEncoder.encode(jobject);
								int count = 0;
								boolean success = false;
								// Uses the same retry rule as requestProfile: up to 100 attempts,
								// with jobj left null if all of them fail.
								while (!success) {
									try {
										url = ApiUrls.followUrl() + requestData;
										jobj = ApiClient.getJson(url);
										success = true;
									} catch (Exception e) {
										e.printStackTrace();
										count++;
										if (count < 100)
											continue;
										else
											success = true;
									}
								}
								return jobj;
							} catch (Exception e) {
								try {
									jobj.put("STATUS", false);
								} catch (Exception ex) {
								}
								e.printStackTrace();
								return jobj;
							}

						};

					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					popupWindow.dismiss();

				}
			});
			popup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();

				}
			});
			closeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();

				}
			});
			reportPost.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends a BLOCK action for this user in the background. Reading the data
					// object only lets a malformed reply reach the catch; the result is discarded.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							JSONObject jobject = new JSONObject();
							try {
								jobject.put("ACTION", "BLOCK");
								jobject.put("OTHER_USER", profileUser.getUserName());

								String requestData = JsonEncoder.encode(jobject);
								org.json.JSONObject resp = ApiClient
										.getJson(ApiUrls.blockUrl()
												+ requestData);
								resp.getJSONObject(ApiKeys.dataKey);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}

					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					popupWindow.dismiss();
					Toast.makeText(AppContext.getCurrentActivity(),
							"The user will be blocked once you restart the app",
							Toast.LENGTH_LONG).show();
				}
			});
			// Requires the signed-in user name to be non-null.
			if (!CurrentUser.getInstance().getUserName().equalsIgnoreCase(profileUser.getUserName())) {
				followUser.setVisibility(View.VISIBLE);
			} else {
				followUser.setVisibility(View.GONE);
			}

			sharePostLink.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(AppContext.getCurrentActivity(), "Comming soon!!",
							Toast.LENGTH_LONG).show();
				}
			});

			sharePost.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					// The text names the viewed profile's user, unlike the header share, which
					// names the signed-in user.
					String textToShare = "Hello,\n" + profileUser.getFullName()
							+ " using "
							+ AppContext.getCurrentActivity().getResources()
									.getString(R.string.app_name)
							+ ", Find using @" + profileUser.getUserName()
							+ ". Download app from ";
					textToShare = textToShare + "https://play.google.com/store/apps/details?id="+AppContext.getCurrentActivity().getPackageName();
					sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent,
							UserProfileFragment.this.getResources().getText(
									R.string.send_to)));
					popupWindow.dismiss();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

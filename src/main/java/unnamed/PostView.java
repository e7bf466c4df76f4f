/*
 * Binds one feed post or a profile header into a row's views and runs the popups and background
 * requests reached from that row. findViews must run first to fill the view fields.
 * toggleProfileView then either fills the profile header from profileUser, or fetches the post
 * summary (or takes a cached Post) and calls bindPost, which sets counts, media, text and click
 * listeners. Every popup is stored in the shared HomeActivity.popupWindow, so each close handler
 * dismisses whichever popup was assigned last. Network calls run in AsyncTasks whose onPostExecute
 * updates views and the local counters kept by FollowManager and SocialState.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.erikagtierrez.multiple_media_picker.Gallery;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.iridiumgames.animeapp.R;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evrozo.app.axbits.imps.AnimatedLoadingView;
import com.evrozo.app.axbits.intentservices.DeletePostService;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostView {
    public long likesOffset = 0, commentsOffset = 1, sharesOffset = 2;
    public String postId, label;
    public Post post = null;
    /**
     * bindPost recomputes hasImage and hasVideo and sets hasText for each post. showPostMenu and
     * the share and download visibility rules read them, so they hold the previous post's values
     * until bindPost runs.
     */
    public boolean profileClickable = false, hasImage = false, hasText = false, hasVideo = false;
    /**
     * Shared by every PostView. showCommentsPopup replaces it each time it opens, and
     * CommentPostTask adds a new comment to the one of the popup it was sent from.
     */
    public static CommentAdapter commentAdapter = new CommentAdapter(new ArrayList<Comment>());

    /**
     * Static, so the latest findViews call on any instance decides which view it points to. The
     * follow toggle writes the follower count into that view, which may belong to another row.
     */
    public static TextView followersCountText;
    public View followingContainer = null;
    public View followersContainer = null;
    public View profileContainer;
    public int position;
    public View profileInfoContainer, feedItemContainer, nativeAdView, postOptions, feedImageContainer, playButton;
    public ShimmerFrameLayout shimmerView;
    public TextView fullNameView, timestampView, statusView, profileNameView, locationView, postsCountView, followingCountView;
    public CircularImageView profilePicCircle;
    public ImageView profilePicView, feedImageView, likesIcon, downloadsIcon, sharesIcon, commentsIcon;

    public TextView likesCountView, sharesCountView, downloadsCountView, commentsCountView;
    public View likesContainer, shareContainer, downloadsContainer;

    /**
     * The user whose header toggleProfileView fills in profile mode. The popups also use it as the
     * list owner when post is null. It must be non-null for profile mode and for
     * showProfileImagePopup.
     */
    public CurrentUser profileUser;
    /**
     * When non-null, toggleProfileView shows the server post and following counts without adding
     * the local deltas from SocialState.
     */
    public String pendingProfileId;

    public final int shortTimeout = 5000, longTimeout = 30000;


    //gesture recognizer stuff
    public boolean gestureEnded;
    public boolean moved;
    /**
     * Set when a second finger goes down. It is cleared on any down, up, outside or pointer-up
     * event. Rotation in onImageTouch only runs while it is non-null.
     */
    public float[] pointerCoords = null;
    public float startAngle = 0.0f;
    public float currentAngle = 0.0f;
    /**
     * Mode for onImageTouch: 0 is idle, 1 is a one-finger drag after ACTION_DOWN, and 2 is
     * pinch-and-rotate after a second finger lands more than 10 px away.
     */
    public int touchMode = 0;
    /**
     * Position of the finger at ACTION_DOWN. Drag moves add the offset between the current touch
     * and this point to the view's translation.
     */
    public PointF lastTouch = new PointF();
    public PointF pinchCenter = new PointF();
    /**
     * Finger spacing recorded when the second finger went down. Pinch scale is the current spacing
     * divided by this value.
     */
    public float startSpan = 1.0F;

    /**
     * Opens a full-window popup listing the followers of the post author, or of profileUser when
     * post is null. A ripple animation runs until the request returns. If both are null, the
     * request carries no USER key. The list is fetched on the thread pool from the user-list URL
     * with the FOLLOWERS action. An empty list or any failure shows a toast and closes the popup.
     */
    public final void showFollowersPopup(final View parent) {
        try {
            // Inflate the custom layout/view
            LayoutInflater inflater = (LayoutInflater) AppContext.getCurrentActivity()
                    .getSystemService(AppContext.getCurrentActivity().LAYOUT_INFLATER_SERVICE);

            View customView = inflater.inflate(R.layout.axbits_profile_followers_following_view, null);
            final ListView listView = customView.findViewById(R.id.followers_list_view);
            final TextView titleText = customView.findViewById(R.id.pop_up_title);
            final RippleBackground rippleBackground = customView.findViewById(R.id.ripple_searching);
            rippleBackground.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            rippleBackground.startRippleAnimation();
            titleText.setText("Followers");

            Rect drawingRect = new Rect();

            // The visible display frame leaves out areas covered by system bars. Sizing the popup
            // to it makes it fill the part of the screen the app can draw in.
            AppContext.getCurrentActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(drawingRect);

            // Created focusable, so it takes key input and closes on back. It is stored in the
            // shared field that every close handler below dismisses.
            HomeActivity.popupWindow = new PopupWindow(customView, drawingRect.width(), drawingRect.height(), true);

            // Display the popup
            HomeActivity.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

            // A tap on the root that no child consumes closes the popup.
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.popupWindow.dismiss();
                }
            });
            new AsyncTask<Void, Void, Void>() {
                // Starts as an empty array, so onPostExecute can call length() even when the
                // request threw before assigning it.
                private JSONArray results = new JSONArray();
                private boolean error = false;

                @Override
                protected Void doInBackground(Void... params) {
                    JSONObject input = new JSONObject();
                    try {
                        if (post != null) {
                            input.put("USER", post.getAuthor().getId());
                        } else if (profileUser != null) {
                            input.put("USER", profileUser.getUserName());
                        }
                        input.put("ACTION", ActionTypes.FOLLOWERS);
                        String requestData = JsonEncoder.encode(input);
                        // getJSONObject throws when RESULT is missing. A null reply also throws
                        // here. Both land in the catch, which sets error.
                        JSONObject jObject = ApiClient.getJson(ApiUrls.getUserListUrl() +
                                requestData).getJSONObject(ApiKeys.RESULT);
                        // A RESULT without FEED_RESULT leaves results empty, which later reads as
                        // "No results found" rather than an error.
                        if (jObject.has("FEED_RESULT")) {
                            results = jObject.getJSONArray("FEED_RESULT");
                        }
                    } catch (Exception e) {
                        error = true;
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    ArrayList<UserItem> items = new ArrayList<>();
                    try {
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject user = results.getJSONObject(i);
                            UserItem userItem = new UserItem(user);
                            items.add(userItem);
                        }

                        final UserAdapter userAdapter = new UserAdapter(items);
                        if (results.length() > 0) {
                            listView.setAdapter(userAdapter);
                        } else {
                            listView.setAdapter(userAdapter);
                        }
                    } catch (Exception e) {
                        error = true;
                        e.printStackTrace();
                    }


                    // A failed request leaves results empty, so the user then sees both the "No
                    // results found" toast and the server error toast. Dismiss runs in both
                    // blocks.
                    if (results.length() > 0) {
                        rippleBackground.stopRippleAnimation();
                        rippleBackground.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(AppContext.getCurrentActivity(), "No results found", Toast.LENGTH_LONG).show();
                        HomeActivity.popupWindow.dismiss();
                    }
                    if (error) {
                        Toast.makeText(AppContext.getCurrentActivity(), "Unable to fetch list from server", Toast.LENGTH_LONG).show();
                        HomeActivity.popupWindow.dismiss();
                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as showFollowersPopup, using the FOLLOWING action and a different title. When the
     * list arrives it also copies the shared popup reference into FollowerPopupHolder.
     */
    public final void showFollowingPopup(final View parent) {
        try {
            // Inflate the custom layout/view
            LayoutInflater inflater = (LayoutInflater) AppContext.getCurrentActivity()
                    .getSystemService(AppContext.getCurrentActivity().LAYOUT_INFLATER_SERVICE);

            View customView = inflater.inflate(R.layout.axbits_profile_followers_following_view, null);
            final ListView listView = customView.findViewById(R.id.followers_list_view);
            final TextView titleText = customView.findViewById(R.id.pop_up_title);
            final RippleBackground rippleBackground = customView.findViewById(R.id.ripple_searching);
            rippleBackground.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            rippleBackground.startRippleAnimation();
            titleText.setText("Following Members");

            Rect drawingRect = new Rect();

            AppContext.getCurrentActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(drawingRect);

            HomeActivity.popupWindow = new PopupWindow(customView, drawingRect.width(), drawingRect.height(), true);

            // Display the popup
            HomeActivity.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.popupWindow.dismiss();
                }
            });
            new AsyncTask<Void, Void, Void>() {
                private JSONArray results = new JSONArray();
                private boolean error = false;

                @Override
                protected Void doInBackground(Void... params) {
                    JSONObject input = new JSONObject();
                    try {
                        if (post != null) {
                            input.put("USER", post.getAuthor().getId());
                        } else if (profileUser != null) {
                            input.put("USER", profileUser.getUserName());
                        }
                        input.put("ACTION", ActionTypes.FOLLOWING);
                        String requestData = JsonEncoder.encode(input);
                        JSONObject jObject = ApiClient.getJson(ApiUrls.getUserListUrl() +
                                requestData).getJSONObject(ApiKeys.RESULT);
                        if (jObject.has("FEED_RESULT")) {
                            results = jObject.getJSONArray("FEED_RESULT");
                        }
                    } catch (Exception e) {
                        error = true;
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    ArrayList<UserItem> items = new ArrayList<>();
                    try {
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject user = results.getJSONObject(i);
                            UserItem userItem = new UserItem(user);
                            items.add(userItem);
                        }

                        final UserAdapter userAdapter = new UserAdapter(items);
                        // Copied when the reply arrives, not when the popup opened. If another
                        // popup was assigned to HomeActivity.popupWindow in between, the holder
                        // gets that one instead.
                        FollowerPopupHolder.popupWindow = HomeActivity.popupWindow;
                        if (results.length() > 0) {
                            listView.setAdapter(userAdapter);
                        } else {
                            listView.setAdapter(userAdapter);
                        }
                    } catch (Exception e) {
                        error = true;
                        e.printStackTrace();
                    }


                    if (results.length() > 0) {
                        rippleBackground.stopRippleAnimation();
                        rippleBackground.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(AppContext.getCurrentActivity(), "No results found", Toast.LENGTH_LONG).show();
                        HomeActivity.popupWindow.dismiss();
                    }
                    if (error) {
                        Toast.makeText(AppContext.getCurrentActivity(), "Unable to fetch list from server", Toast.LENGTH_LONG).show();
                        HomeActivity.popupWindow.dismiss();
                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the post's media URL full-window in an ImageView that the user can drag, pinch and
     * rotate. post and its media must be non-null. Otherwise the Glide call throws before any
     * popup is created, and the outer catch only prints the error.
     */
    public final void showImagePopup(final View parent) {
        try {
            // Inflate the custom layout/view
            LayoutInflater inflater = (LayoutInflater) AppContext.getCurrentActivity()
                    .getSystemService(AppContext.getCurrentActivity().LAYOUT_INFLATER_SERVICE);

            View customView = inflater.inflate(R.layout.axbits_popup_view_image, null);
            final ImageView previewImage = customView.findViewById(R.id.preview_image);

            Glide.with(AppContext.getCurrentActivity())
                    .load(Uri.parse(post.getMedia().getUrl())).into(previewImage);
            Rect drawingRect = new Rect();

            AppContext.getCurrentActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(drawingRect);

            HomeActivity.popupWindow = new PopupWindow(customView, drawingRect.width(), drawingRect.height(), true);

            // Display the popup
            HomeActivity.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.popupWindow.dismiss();
                }
            });

            // Returning true consumes every touch on the image. So touches on the image reach
            // neither the image's own click handling nor the root's close listener.
            previewImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Keeps the moved, scaled or rotated image drawn above its siblings in the
                    // popup.
                    view.bringToFront();
                    onImageTouch(view, motionEvent);
                    return true;
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the post options menu. For the user's own post it shows delete, behind a confirmation
     * dialog. For anyone else's post it shows follow or unfollow of the author. Share appears only
     * when the post has an image or text and reuses the row's share button. Report closes the menu
     * and opens the report form. post and its author must be non-null.
     */
    public final void showPostMenu(final View parent) {
        try {
            // Inflate the custom layout/view
            LayoutInflater inflater = (LayoutInflater) AppContext.getCurrentActivity()
                    .getSystemService(AppContext.getCurrentActivity().LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.axbits_posts_menu, null);
            View delete_post = view.findViewById(R.id.delete_post);
            View share_post = view.findViewById(R.id.share_post);
            View share_post_link = view.findViewById(R.id.share_post_link);
            View close_view = view.findViewById(R.id.close_view);
            View follow_user_container = view.findViewById(R.id.follow_user);
            View report_post_container = view.findViewById(R.id.report_post);
            final TextView follow_user_text = view.findViewById(R.id.follow_user_text);

            Rect drawingRect = new Rect();

            AppContext.getCurrentActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(drawingRect);


            HomeActivity.popupWindow = new PopupWindow(view, drawingRect.width(), drawingRect.height(), true);

            // Display the popup
            HomeActivity.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.popupWindow.dismiss();
                }
            });
            close_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.popupWindow.dismiss();
                }
            });

            // The menu is dismissed first because showReportForm stores its own popup in the same
            // shared field.
            report_post_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.popupWindow.dismiss();
                    showReportForm(parent);
                }
            });

            share_post_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(AppContext.getCurrentActivity(), "Coming soon!!", Toast.LENGTH_LONG).show();
                }
            });
            if (hasImage || hasText) {
                share_post.setVisibility(View.VISIBLE);
            } else {
                share_post.setVisibility(View.GONE);
            }
            share_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Triggers the listener bindPost put on shareContainer, so sharing from the
                    // menu runs the same download-and-chooser flow as the row button.
                    shareContainer.callOnClick();
                }
            });
            // Ownership is decided by comparing the author id with the current user name, ignoring
            // case.
            if (post.getAuthor().getId().equalsIgnoreCase(CurrentUser.getInstance().getUserName())) {
                follow_user_container.setVisibility(View.GONE);
                follow_user_container.setOnClickListener(null);
                delete_post.setVisibility(View.VISIBLE);
                delete_post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(AppContext.getCurrentActivity(), AlertDialog.THEME_HOLO_DARK);
                        builder.setTitle("Delete Post");
                        builder.setMessage("Are you sure to delete this post?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // DeletePostService performs the server-side delete. The local
                                // lists below are updated at once, without waiting for it.
                                startDeleteService(postId);
                                dialog.cancel();
                                HomeActivity.popupWindow.dismiss();

                                // toggleProfileView adds this delta to the server post count, e.g.
                                // 10 posts from the server and one delete here shows 9.
                                SocialState.postCountDelta = SocialState.postCountDelta - 1;

                                // postIds, posts and timestamps are parallel lists. The same
                                // index must be removed from all three, or later rows pair an id
                                // with another post's data.
                                int position =
                                        FeedData.postIds.indexOf(postId);
                                if (position >= 0) {
                                    FeedData.postIds.remove(position);
                                    FeedData.posts.remove(position);
                                    FeedData.timestamps.remove(position);
                                    if(FeedAdapterHolder.adapter!=null) {
                                        FeedAdapterHolder.adapter.notifyDataSetChanged();
                                    }
                                }
                                // FeedListAdapter keeps its own parallel lists, which are also
                                // trimmed at a shared index. An id missing from a list gives -1
                                // and leaves that list untouched.
                                position =
                                        FeedListAdapter.postIds.indexOf(postId);
                                if (position >= 0) {
                                    FeedListAdapter.postIds.remove(position);
                                    FeedListAdapter.timestamps.remove(position);
                                    FeedListAdapter.posts.remove(position);
                                    if(HomeActivity.homeFragment.adapter!=null) {
                                        HomeActivity.homeFragment.adapter.notifyDataSetChanged();
                                    }
                                }

                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();

                    }
                });
            } else {
                follow_user_container.setVisibility(View.VISIBLE);
                // The label shows the follow state at the moment the menu opened. The tap handler
                // reads the state again before acting.
                if (FollowManager.getInstance().isFollowing(post.getAuthor().getId())) {
                    follow_user_text.setText(AppContext.getCurrentActivity().getResources().getString(R.string.unfollow_user));
                } else {
                    follow_user_text.setText(AppContext.getCurrentActivity().getResources().getString(R.string.follow_user));
                }
                follow_user_container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                toggleFollow();
                                return null;
                            }

                            public JSONObject toggleFollow() {
                                JSONObject jObject = null;
                                try {
                                    JSONObject input = new JSONObject();
                                    // FollowManager's local state is changed before the request is
                                    // sent. So the follow icon and counts reflect the new state
                                    // even if the server never receives it. The following-count
                                    // delta changes only when follow or unfollow returns true.
                                    if (!FollowManager.getInstance().isFollowing(post.getAuthor().getId())) {
                                        if (FollowManager.getInstance().follow(post.getAuthor().getId())) {
                                            SocialState.followingCountDelta = SocialState.followingCountDelta + 1;
                                        }

                                        // The profile fragment's follower count moves by one only
                                        // while a profile instance and a followers-count view both
                                        // exist. onPostExecute later writes the adjusted number
                                        // into followersCountText.
                                        if (UserProfileFragment.instance != null && followersCountText != null) {
                                            UserProfileFragment.instance.followerCount = UserProfileFragment.instance.followerCount + 1;
                                        }
                                        input.put("ACTION", ActionTypes.FOLLOW);
                                    } else {
                                        if (FollowManager.getInstance().unfollow(post.getAuthor().getId())) {
                                            SocialState.followingCountDelta = SocialState.followingCountDelta - 1;
                                        }
                                        if (UserProfileFragment.instance != null && followersCountText != null) {
                                            UserProfileFragment.instance.followerCount = UserProfileFragment.instance.followerCount - 1;
                                        }
                                        input.put("ACTION", ActionTypes.UNFOLLOW);
                                    }

                                    input.put("FOLLOW_TYPE", ActionTypes.FOLLOW_TYPE_USER);
                                    input.put("ID", post.getAuthor().getId());
                                    String requestData = JsonEncoder.encode(input);
                                    boolean success = false;
                                    // retry counts failed attempts. When it reaches 100, success
                                    // is set only to leave the loop, and jObject stays null.
                                    // doInBackground discards the returned object either way.
                                    int retry = 0;
                                    // try the request up to 100 times
                                    while (!success) {
                                        try {
                                            jObject = ApiClient.getJson(ApiUrls.followUrl() +
                                                    requestData);
                                            success = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (!success) {
                                            retry++;
                                            if (retry >= 100) {
                                                success = true;
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                    try {
                                        jObject.put("STATUS", false);
                                    } catch (Exception e1) {
                                    }
                                    e.printStackTrace();
                                }
                                return jObject;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                // The icon tint is chosen from FollowManager's local state after
                                // the request, not from anything in the server reply.
                                if(UserProfileFragment.instance!=null&&UserProfileFragment.instance.followIcon!=null) {
                                    if (FollowManager.getInstance().isFollowing(post.getAuthor().getId())) {
                                        UserProfileFragment.instance.followIcon.setColorFilter(AppContext.getCurrentActivity().getResources().getColor(R.color.dot_light_screen4), PorterDuff.Mode.SRC_IN);
                                    } else {
                                        UserProfileFragment.instance.followIcon.setColorFilter(AppContext.getCurrentActivity().getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                                    }
                                }
                                if(UserProfileFragment.instance!=null&&followersCountText!=null) {
                                    followersCountText.setText(CountFormatter.format(UserProfileFragment.instance.followerCount));
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // Closes the menu right away. The task keeps running and updates the
                        // profile views when it completes.
                        HomeActivity.popupWindow.dismiss();
                    }
                });
                delete_post.setVisibility(View.GONE);
                delete_post.setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a profile picture full-window. Glide skips both memory and disk cache, so each open
     * loads the link again. When profileUser's name equals the current user's name (ignoring
     * case), gallery and camera buttons appear. They start activities for a result under request
     * codes 998 and 999, which the current activity receives. profileUser must be non-null, or the
     * check throws after the popup is already showing.
     */
    public final void showProfileImagePopup(final View parent, String link) {
        try {
            // Inflate the custom layout/view
            LayoutInflater inflater = (LayoutInflater) AppContext.getCurrentActivity()
                    .getSystemService(AppContext.getCurrentActivity().LAYOUT_INFLATER_SERVICE);

            View customView = inflater.inflate(R.layout.axbits_profile_image_view, null);
            final ImageView previewImage = customView.findViewById(R.id.preview_image);
            previewImage.setImageBitmap(null);
            View container = customView.findViewById(R.id.change_profile_pic_container);
            View camera = customView.findViewById(R.id.camera);
            View gallery = customView.findViewById(R.id.gallery);

            Glide.with(AppContext.getCurrentActivity())
                    .load(Uri.parse(link))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(previewImage);
            Rect drawingRect = new Rect();

            AppContext.getCurrentActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(drawingRect);

            HomeActivity.popupWindow = new PopupWindow(customView, drawingRect.width(), drawingRect.height(), true);

            // Display the popup
            HomeActivity.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.popupWindow.dismiss();
                }
            });

            if (CurrentUser.getInstance().getUserName().equalsIgnoreCase(profileUser.getUserName())) {
                container.setVisibility(View.VISIBLE);
                gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent galleryIntent = new Intent(AppContext.getCurrentActivity(),
                                Gallery.class);
                        // Set the title
                        galleryIntent.putExtra("title", "Select Profile Picture");
                        galleryIntent.putExtra("mode", 2);
                        // Limits the picker to a single image, since only one profile picture is
                        // taken.
                        galleryIntent.putExtra("maxSelection", 1);
                        AppContext.getCurrentActivity()
                                .startActivityForResult(galleryIntent, 998);
                        HomeActivity.popupWindow.dismiss();
                    }
                });

                camera.setOnClickListener(new View.OnClickListener() {
                    // Builds a path IMG_yyyyMMdd_HHmmss.jpg in the app's external Pictures
                    // directory without creating the file. It returns null when the directory is
                    // missing and cannot be made. Two captures in the same second get the same
                    // name.
                    public final File createImageFile() {
                        File storageDir = new File(AppContext.getCurrentActivity()
                                .getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());
                        if (!storageDir.exists() && !storageDir.mkdirs()) {
                            return null;
                        }
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        return new File(storageDir + File.separator + "IMG_" + timeStamp + ".jpg");
                    }

                    @Override
                    public void onClick(View view) {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The authority must equal the package name plus ".fileprovider" for
                        // FileProvider to resolve the file. The camera app writes the photo
                        // through this content URI.
                        Uri photoURI = FileProvider.getUriForFile(AppContext.getCurrentActivity().getApplicationContext(),
                                AppContext.getCurrentActivity().getPackageName() + ".fileprovider",
                                createImageFile());
                        // Kept in SocialState because, with EXTRA_OUTPUT set, the camera writes to
                        // this file and the result intent does not carry its location.
                        SocialState.captureUri = photoURI;
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        AppContext.getCurrentActivity().
                                startActivityForResult(takePictureIntent, 999);
                        HomeActivity.popupWindow.dismiss();
                    }
                });
            } else {
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void showReportForm(final View view) {
        try {
            // Inflate the custom layout/view
            LayoutInflater inflater = (LayoutInflater) AppContext.getCurrentActivity()
                    .getSystemService(AppContext.getCurrentActivity().LAYOUT_INFLATER_SERVICE);

            View customView = inflater.inflate(R.layout.axbits_report_form, null);
            View report_button = customView.findViewById(R.id.report_button);
            final EditText reportText = customView.findViewById(R.id.report_text);
            final RadioGroup categoryGroup = customView.findViewById(R.id.report_catagory_group);

            Rect drawingRect = new Rect();

            AppContext.getCurrentActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(drawingRect);

            HomeActivity.popupWindow = new PopupWindow(customView, drawingRect.width(), drawingRect.height(), true);

            // Display the popup
            HomeActivity.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.popupWindow.dismiss();
                }
            });

            report_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedId = categoryGroup.getCheckedRadioButtonId();
                    final RadioButton selectedRadioButton = categoryGroup.findViewById(selectedId);
                    // The button's position within the group becomes REPORT_TYPE, e.g. 0 for the
                    // first category. With nothing checked, findViewById returns null and the next
                    // lines cannot read a label.
                    final int indexOfChild = categoryGroup.indexOfChild(selectedRadioButton);
                    String text = reportText.getText().toString();
                    // The reverse-trim-reverse-trim sequence leaves the text trimmed at both ends,
                    // e.g. "  spam  " becomes "spam".
                    text = new StringBuilder(text).reverse().toString();
                    text = text.trim();
                    text = new StringBuilder(text).reverse().toString();
                    text = text.trim();
                    // Joins the chosen button's label and the text, e.g. label "Spam" and text
                    // "fake link" give "Spam: fake link".
                    final String reportEntry = selectedRadioButton.getText().toString() + ": " + text;
                    //Upload report to server...
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            JSONObject input = new JSONObject();
                            try {
                                input.put("REPORT_TYPE", indexOfChild);
                                input.put("POST_ID", postId);
                                input.put("TEXT", reportEntry);

                                String requestData = JsonEncoder.encode(input);
                                ApiClient.getJson(ApiUrls.getReportUrl() + requestData);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // The success toast and dismiss run as soon as the request is queued. The
                    // server reply is never read.
                    Toast.makeText(AppContext.getCurrentActivity(), "Reported successfully!!", Toast.LENGTH_LONG).show();
                    HomeActivity.popupWindow.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the post text, author name and formatted timestamp full-window, each parsed as HTML.
     * The author picture is loaded with Picasso, with a loading placeholder and the launcher icon
     * on error. It is set directly to the launcher icon when the URL is null.
     */
    public final void showTextPopup(final View parent) {
        try {
            // Inflate the custom layout/view
            LayoutInflater inflater = (LayoutInflater) AppContext.getCurrentActivity()
                    .getSystemService(AppContext.getCurrentActivity().LAYOUT_INFLATER_SERVICE);

            View customView = inflater.inflate(R.layout.axbits_pop_up_view_text, null);
            TextView previewText = customView.findViewById(R.id.preview_text);
            // Parsed as HTML, so markup in the post text is rendered rather than shown literally.
            previewText.setText(Html.fromHtml(post.getContent().getText().replaceAll("\n", System.getProperty("line.separator"))));
            ((TextView) customView.findViewById(R.id.news_feed_full_name)).setText(Html.fromHtml(post.getAuthor().getName()));
            ((TextView) customView.findViewById(R.id.timestamp)).setText(Html.fromHtml(TimeFormatter.format(post.getTimestamp())));


            ImageView profilePic = customView.findViewById(R.id.profilePic);
            if (post.getAuthor().getPictureUrl() != null) {
                Picasso.with(AppContext.getCurrentActivity()).load(post.getAuthor().getPictureUrl())
                        .placeholder(R.drawable.loading).error(R.drawable.launcher).into(profilePic, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                    }
                });
            } else {
                profilePic.setImageResource(R.drawable.launcher);
            }
            Rect drawingRect = new Rect();

            AppContext.getCurrentActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(drawingRect);

            HomeActivity.popupWindow = new PopupWindow(customView, drawingRect.width(), drawingRect.height(), true);

            // Display the popup
            HomeActivity.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.popupWindow.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //METHODS TO HANDLE TOUCH!!!!!!
    public final void computeMidpoint(PointF out, MotionEvent event) {
        // Needs at least two pointers and uses only indices 0 and 1. For example, (0,0) and
        // (100,50) give (50,25).
        float sumX = event.getX(0) + event.getX(1);
        float sumY = event.getY(0) + event.getY(1);
        out.set(sumX / 2.0F, sumY / 2.0F);
    }

    /**
     * Empties the texts, removes click listeners, restarts the shimmer and tints the four action
     * icons back to the default text colour. It leaves visibility flags and images as they were,
     * apart from hiding the play button.
     */
    public void clearView() {
        playButton.setVisibility(View.GONE);
        feedImageContainer.setOnClickListener(null);
        fullNameView.setText("");
        timestampView.setText("");
        statusView.setText("");
        shimmerView.startShimmerAnimation();
        feedImageView.setOnClickListener(null);
        feedImageView.setOnClickListener(null);
        statusView.setOnClickListener(null);
        likesContainer.setOnClickListener(null);
        downloadsContainer.setOnClickListener(null);
        shareContainer.setOnClickListener(null);
        likesIcon.getDrawable().setColorFilter(AppContext.getCurrentActivity().getResources().getColor(R.color.defaultColorText), PorterDuff.Mode.SRC_IN);
        downloadsIcon.getDrawable().setColorFilter(AppContext.getCurrentActivity().getResources().getColor(R.color.defaultColorText), PorterDuff.Mode.SRC_IN);
        sharesIcon.getDrawable().setColorFilter(AppContext.getCurrentActivity().getResources().getColor(R.color.defaultColorText), PorterDuff.Mode.SRC_IN);
        commentsIcon.getDrawable().setColorFilter(AppContext.getCurrentActivity().getResources().getColor(R.color.defaultColorText), PorterDuff.Mode.SRC_IN);
    }

    public final float getRotationAngle(MotionEvent event) {
        // Angle in degrees, from -180 to 180, of the vector from pointer 1 to pointer 0. For
        // example, pointer 0 at (10,10) and pointer 1 at (0,0) give atan2(10,10), which is 45.
        float deltaX = (event.getX(0) - event.getX(1));
        float deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Fills the row from post and postId: media flags, author, counts, text, media image and
     * profile picture. It then attaches listeners for image tap, download, text, like, comments,
     * share and menu. post and its author must be non-null. Each count text combines the server
     * count with this device's local action.
     */
    public final void bindPost() {
        // Media is either an image or a video. A post with no media leaves both flags false.
        if (post.getMedia() != null && post.getMedia().isImage()) {
            hasImage = true;
        } else {
            hasImage = false;
        }
        if (post.getMedia() != null && !post.getMedia().isImage()) {
            hasVideo = true;
        } else {
            hasVideo = false;
        }
        // A listener is added only when profileClickable is true. When it is false, the listener,
        // if any, that the container already has is left in place.
        if (profileClickable) {
            profileContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post != null) {
                        HomeActivity.instance.hideTabs();
                        HomeActivity.instance.showFragment(new UserProfileFragment(post.getAuthor().getId()),
                                UserProfileFragment.class.getName());
                    }
                }
            });
        }

        likesCountView.setText(getLikesText(postId));
        downloadsCountView.setText(getDownloadsText(postId));
        sharesCountView.setText(getSharesText(postId));
        commentsCountView.setText(getCommentsText(postId));
        fullNameView.setText(Html.fromHtml(post.getAuthor().getName()));
        timestampView.setText(Html.fromHtml(TimeFormatter.format(post.getTimestamp())));
        // Null content, null text and empty text all hide the status view and clear hasText.
        if (post.getContent() == null || post.getContent().getText() == null || post.getContent().getText().length() <= 0) {
            statusView.setVisibility(View.GONE);
            hasText = false;
        } else {
            statusView.setVisibility(View.VISIBLE);
            String myStatusText =
                    post.getContent().getText().replaceAll("\n", System.getProperty("line.separator"));
            statusView.setText(Html.fromHtml(myStatusText));
            Rect bounds =
                    new Rect();
            statusView.getPaint().getTextBounds(statusView.getText().toString(), 0,
                    statusView.getText().toString().length(), bounds);
            hasText = true;
        }

        if (post.getMedia() == null) {
            shimmerView.setVisibility(View.GONE);
        } else {
            shimmerView.setVisibility(View.VISIBLE);
            // Taken when the URL is non-null and either is not http or belongs to a video.
            // Non-http images load the URL itself. Videos load the thumbnail and show the play
            // button. Otherwise http images go to the last branch.
            if (post.getMedia().getUrl() != null && (!post.getMedia().getUrl().startsWith("http") || !post.getMedia().isImage())) {
                if(post!=null&& post.getMedia()!=null&&post.getMedia().isImage()){
                    Glide.with(AppContext.getCurrentActivity())
                            .load(Uri.parse(post.getMedia().getUrl()))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(feedImageView);
                    playButton.setVisibility(View.GONE);
                }
                else {
                    Glide.with(AppContext.getCurrentActivity())
                            .load(Uri.parse(post.getMedia().getThumbnailUrl()))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(feedImageView);
                    playButton.setVisibility(View.VISIBLE);
                }
            } else {
                // The thumbnail uses Glide's ALL disk strategy. The full image then loads with no
                // caching into the same view, and that second request replaces the first on that
                // target.
                Glide.with(AppContext.getCurrentActivity())
                        .load(Uri.parse(post.getMedia().getThumbnailUrl()))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(feedImageView);
                Glide.with(AppContext.getCurrentActivity())
                        .load(Uri.parse(post.getMedia().getUrl()))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(feedImageView);
                playButton.setVisibility(View.GONE);
            }
        }
        // Stopped as soon as the loads are queued, not when Glide finishes them.
        shimmerView.stopShimmerAnimation();
        // A null picture URL gives Glide no model, so the view is cleared.
        Glide.with(AppContext.getCurrentActivity())
                .load(post.getAuthor().getPictureUrl() == null ? null : Uri.parse(post.getAuthor().getPictureUrl()))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(profilePicView);

        // Image posts open the zoomable popup. Any other media is handed by URL to a
        // PlaybackController fragment.
        feedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post != null) {
                    if (post.getMedia().isImage()) {
                        feedImageContainer.setVisibility(View.VISIBLE);
                        showImagePopup(view);
                    } else {
                        HomeActivity.instance.showFragment(new PlaybackController(post.getMedia().getUrl()), PlaybackController.class.getName());
                    }
                }
            }
        });

        // Downloads are wired only when the media has a non-empty thumbnail URL. Otherwise any old
        // download listener is cleared.
        if (post.getMedia() != null && post.getMedia().getThumbnailUrl().length() > 0) {
            downloadsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When ads cannot be shown and SocialState.adsDisabled is false, a warning
                    // toast appears, but downloadMedia still runs.
                    boolean state = AdBlockCheck.getInstance().canShowAds();
                    if (!state && !(SocialState.adsDisabled)) {
                        Toast.makeText(AppContext.getCurrentActivity(), "DO NOT BLOCK ADS TO DOWNLOAD", Toast.LENGTH_SHORT).show();
                    }
                    downloadMedia(view);
                }
            });
        } else {
            downloadsContainer.setOnClickListener(null);
        }
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTextPopup(view);
            }
        });

        // A like can only be added, never removed. A post already liked gets no new listener, just
        // the accent tint. The inner check ignores a second tap during the same binding.
        if (!FollowManager.getInstance().isLiked(postId)) {
            likesContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!FollowManager.getInstance().isLiked(postId)) {
                        // The like is recorded locally first, so getLikesText adds it, e.g. a
                        // server count of 7 shows as 8. The server call's reply is ignored.
                        FollowManager.getInstance().addLike(postId);
                        likesCountView.setText(getLikesText(postId));
                        likesIcon.getDrawable().setColorFilter(AppContext.getCurrentActivity().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                JSONObject input = new JSONObject();
                                try {
                                    input.put("POST_ID", postId);
                                    input.put("ACTION", "LIKES");
                                    String requestData = JsonEncoder.encode(input);
                                    ApiClient.getJson(ApiUrls.getPostActionUrl() +
                                            requestData);

                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }

                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        } else {
            likesIcon.getDrawable().setColorFilter(AppContext.getCurrentActivity().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
        // Any local download of this post, one or more, tints the download icon.
        if (FollowManager.getInstance().getDownloadCount(postId) >= 1) {
            downloadsIcon.getDrawable().setColorFilter(AppContext.getCurrentActivity().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
        commentsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentsPopup(view);
            }
        });
        // Only a video-only post hides sharing. Every other combination, including a post with no
        // media and no text, shows the share button.
        if (hasVideo && !hasText && !hasImage) {
            shareContainer.setVisibility(View.GONE);
        } else {
            shareContainer.setVisibility(View.VISIBLE);
            shareContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AsyncTask<Void, Void, Void>() {
                        // Created on the UI thread in onPreExecute, before doInBackground fills in
                        // its type and extras.
                        private Intent shareIntent;
                        private String imagePath = "";

                        @Override
                        protected Void doInBackground(Void... params) {
                            boolean imageShare = false;
                            if (post.getMedia() != null && post.getMedia().getUrl().length() > 0 &&
                                    post.getMedia().isImage()) {
                                String path = null;
                                // A failed download or copy cancels the share, and onCancelled tells the user.
                                try {
                                    // Returns the downloaded file's path. The copy below then
                                    // renames it to the current milliseconds plus the original
                                    // extension, e.g. a path ending ".jpg" gives "<millis>.jpg".
                                    path = ApiClient.downloadFile(post.getMedia().getUrl(), post.getMedia().getName(), SocialState.downloadDir, ".jpg");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    cancel(false);
                                    return null;
                                }
                                try {
                                    imagePath = FileHelper.copyFile(path, String.valueOf(System.currentTimeMillis())+path.substring(path.lastIndexOf(".")));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    cancel(false);
                                    return null;
                                }
                                imageShare = true;
                                shareIntent.setType("image/*");
                                // A content URI of the app's FileProvider (files-path), readable
                                // by the app the user picks.
                                Uri uri = FileProvider.getUriForFile(AppContext.getCurrentActivity(),
                                        AppContext.getCurrentActivity().getPackageName() + ".fileprovider", new File(imagePath));
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            if (post.getContent() != null && post.getContent().getText() != null && post.getContent().getText().length() > 0) {
                                shareIntent.putExtra(Intent.EXTRA_TEXT, post.getContent().getText());
                                if (imageShare) {
                                    shareIntent.setType("*/*");
                                } else {
                                    shareIntent.setType("text/plain");
                                }
                            }
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            // The share is counted locally and on the server once the chooser
                            // opens, whether or not the user completes it.
                            FollowManager.getInstance().addShare(postId);
                            sharesIcon.getDrawable().setColorFilter(AppContext.getCurrentActivity().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                            sharesCountView.setText(getSharesText(postId));
                            AppContext.getCurrentActivity().startActivity(Intent.createChooser(shareIntent, "Share Image Using"));
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    JSONObject input = new JSONObject();
                                    try {
                                        input.put("POST_ID", postId);
                                        input.put("ACTION", "SHARES");
                                        String requestData = JsonEncoder.encode(input);
                                        ApiClient.getJson(ApiUrls.getPostActionUrl() +
                                                requestData);

                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }

                                    return null;
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            shareIntent = new Intent(Intent.ACTION_SEND);

                        }

                        @Override
                        protected void onCancelled() {
                            super.onCancelled();
                            Toast.makeText(AppContext.getCurrentActivity(), "Could not get the image to share", Toast.LENGTH_SHORT).show();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
        // Download is offered only for image or video posts.
        if (!hasVideo && !hasImage) {
            downloadsContainer.setVisibility(View.GONE);
        } else {
            downloadsContainer.setVisibility(View.VISIBLE);
        }
        postOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPostMenu(view);
            }
        });
        // Any local share of this post tints the share icon.
        if (FollowManager.getInstance().getShareCount(postId) >= 1) {
            sharesIcon.getDrawable().setColorFilter(AppContext.getCurrentActivity().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Takes effect only on the next bindPost, which reads profileClickable.
     */
    public void disableProfileClick() {
        profileClickable = false;
    }

    public void enableProfileClick() {
        profileClickable = true;
    }

    /**
     * Looks up every view field from a row layout. It must run before bindPost, clearView or
     * toggleProfileView, which dereference these fields. An id missing from the layout leaves its
     * field null. It also reassigns the static followersCountText shared by all instances.
     */
    public void findViews(View view) {
        feedImageContainer = view.findViewById(R.id.feed_image_container);
        playButton = view.findViewById(R.id.feed_image_view_play_button);
        profileInfoContainer = view.findViewById(R.id.profile_info_container);
        profileNameView = view.findViewById(R.id.profile_full_name);
        locationView = view.findViewById(R.id.profile_location);
        profilePicCircle = view.findViewById(R.id.profile_pic);
        postsCountView = view.findViewById(R.id.profile_posts_count);
        followersCountText = view.findViewById(R.id.profile_followers_count);
        followingContainer = view.findViewById(R.id.following_count_container);
        followersContainer = view.findViewById(R.id.followers_count_container);
        followingCountView = view.findViewById(R.id.profile_following_count);
        feedItemContainer = view.findViewById(R.id.feed_item_container);
        nativeAdView = view.findViewById(R.id.my_native_adview);
        shimmerView = view.findViewById(R.id.shimmer_view_container);
        fullNameView = view.findViewById(R.id.news_feed_full_name);
        profilePicView = view.findViewById(R.id.profilePic);
        statusView = view.findViewById(R.id.txtStatusMsg);
        feedImageView = view.findViewById(R.id.feedImage1);
        timestampView = view.findViewById(R.id.timestamp);
        likesCountView = view.findViewById(R.id.likes_count);
        downloadsCountView = view.findViewById(R.id.downloads_count);
        sharesCountView = view.findViewById(R.id.shares_count);
        commentsCountView = view.findViewById(R.id.comments_count);
        likesContainer = view.findViewById(R.id.likes_container);
        downloadsContainer = view.findViewById(R.id.downloads_container);
        shareContainer = view.findViewById(R.id.share_container);
        likesIcon = view.findViewById(R.id.likes_icon);
        downloadsIcon = view.findViewById(R.id.downloads_icon);
        sharesIcon = view.findViewById(R.id.shares_icon);
        postOptions = view.findViewById(R.id.post_options);
        commentsIcon = view.findViewById(R.id.comments_icon);
        profileContainer = view.findViewById(R.id.news_feed_item_profile_container);
    }

    /**
     * Uses only the server comment count. Comments posted from this device are not added, and
     * postId is unused.
     */
    public final String getCommentsText(String postId) {
        return CountFormatter.format(post.getCommentCount());
    }

    /**
     * Adds one when this device has downloaded the post at least once, e.g. server 41 shows as 42.
     * Repeated local downloads still add only one.
     */
    public final String getDownloadsText(String postId) {
        long count = post.getDownloadCount();
        if (FollowManager.getInstance().getDownloadCount(postId) >= 1) {
            count += 1;
        }
        return CountFormatter.format(count);
    }

    /**
     * Adds one when FollowManager marks the post as liked on this device, e.g. server 7 shows as
     * 8.
     */
    public final String getLikesText(String postId) {
        long count = post.getLikeCount();
        if (FollowManager.getInstance().isLiked(postId)) {
            count += 1;
        }
        return CountFormatter.format(count);
    }

    /**
     * Adds one when this device has shared the post at least once. Further local shares do not
     * raise it again.
     */
    public final String getSharesText(String postId) {
        long count = post.getShareCount();
        if (FollowManager.getInstance().getShareCount(postId) >= 1) {
            count += 1;
        }
        return CountFormatter.format(count);
    }

    /**
     * Opens the comments screen for post. A fresh CommentAdapter replaces the static one, and the
     * list is fetched with the GET_LIST action. The submit button gets a CommentSubmitListener
     * bound to this PostView, which posts to the same post id.
     */
    public final void showCommentsPopup(final View parent) {
        try {
            // Inflate the custom layout/view
            LayoutInflater inflater = (LayoutInflater) AppContext.getCurrentActivity()
                    .getSystemService(AppContext.getCurrentActivity().LAYOUT_INFLATER_SERVICE);

            View customView = inflater.inflate(R.layout.axbits_comments_activity, null);
            View closeView = customView.findViewById(R.id.back_button);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.popupWindow.dismiss();
                }
            });
            final ListView reviewList = customView.findViewById(R.id.comments_list);
            // Must be assigned before any CommentPostTask is created from this popup. Each task
            // copies the static reference when it is constructed.
            commentAdapter = new CommentAdapter(new ArrayList<Comment>());
            reviewList.setAdapter(commentAdapter);
            new AsyncTask<Void, Void, Void>() {
                private JSONObject response;

                @Override
                protected Void doInBackground(Void... params) {
                    response = getComments(post.getId());
                    return null;
                }

                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (response != null) {
                        if (response != null && response.has(ApiKeys.RESULT)) {
                            try {
                                // RESULT holds COUNT and one object per comment under string keys,
                                // e.g. COUNT 2 reads keys "0" and "1".
                                response = response.getJSONObject(ApiKeys.RESULT);
                                int count = response.getInt("COUNT");
                                for (int i = 0; i < count; i++) {
                                    // A comment that fails to parse or add is skipped, and the
                                    // loop carries on with the next key.
                                    try {
                                        Comment comment = new Comment(response.getJSONObject(String.valueOf(i)));
                                        commentAdapter.addComment(comment);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }


                // Builds the same request as CommentPostTask.sendComment but with the GET_LIST
                // action and no text. Any failure returns null, which onPostExecute treats as no
                // comments.
                private JSONObject getComments(String parentId) {
                    JSONObject jObject = null;
                    try {
                        JSONArray jArray = new JSONArray();
                        jArray.put(DeviceInfo.getInstance().getLocation());
                        JSONObject input = new JSONObject();
                        input.put("PARENT_ID", parentId);
                        input.put("LOCATION", jArray);
                        input.put("ACTION", "GET_LIST");
                        String requestData = JsonEncoder.encode(input);
                        try {
                            jObject = ApiClient.getJson(ApiUrls.getCommentsUrl() +
                                    requestData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return jObject;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            View reviewSubmit = customView.findViewById(R.id.review_submit_button);
            final EditText commentText = customView.findViewById(R.id.review_comments);
            reviewSubmit.setOnClickListener(new CommentSubmitListener(PostView.this, commentText, reviewSubmit));
            Rect drawingRect = new Rect();

            AppContext.getCurrentActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(drawingRect);

            HomeActivity.popupWindow = new PopupWindow(customView, drawingRect.width(), drawingRect.height(), true);

            // Display the popup
            HomeActivity.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.popupWindow.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void downloadMedia(final View parent) {
        try {
            // Inflate the custom layout/view
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String title;
            if (post.getMedia().isImage()) {
                title = "IMG_" + timeStamp + ".jpg";
            } else {
                title = "VID_" + timeStamp + ".mp4";
            }

            String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
                    File.separator + AppContext.getCurrentActivity().getResources().getString(R.string.app_name);

            // Destination of the local copy, and the file the open button views. Queued http
            // downloads land in Downloads directly, not in this subfolder.
            final File outputFile = new File(dir, title);

            LayoutInflater inflater = (LayoutInflater) AppContext.getCurrentActivity()
                    .getSystemService(AppContext.getCurrentActivity().LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.axbits_downloading_view, null);

            final AnimatedLoadingView circleLoadingView = view.findViewById(R.id.circle_loading_view);
            final View containerView = view.findViewById(R.id.container_download);
            containerView.setVisibility(View.GONE);
            View open = view.findViewById(R.id.open_button);
            View close = view.findViewById(R.id.close_button);
            circleLoadingView.startIndeterminate();
            // The open and close buttons appear only after the loading view's finish animation
            // ends.
            circleLoadingView.setAnimationListener(new LoadingAnimationListener() {
                @Override
                public void onAnimationEnd(boolean reset) {
                    containerView.setVisibility(View.VISIBLE);
                }
            });
            Rect drawingRect = new Rect();

            AppContext.getCurrentActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(drawingRect);

            HomeActivity.popupWindow = new PopupWindow(view, drawingRect.width(), drawingRect.height(), true);

            // http downloads get no popup. DownloadManager reports their progress itself.
            if (!post.getMedia().getUrl().startsWith("http")) {
                HomeActivity.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
            }
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.popupWindow.dismiss();
                }
            });
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    // The saved file is passed as a FileProvider content URI, with read permission
                    // granted to the viewing app.
                    Uri finalUri = FileProvider.getUriForFile(AppContext.getCurrentActivity(),
                            AppContext.getCurrentActivity().getApplicationContext().getPackageName() + ".fileprovider",
                            outputFile);
                    if (post.getMedia().isImage()) {
                        intent.setDataAndType(finalUri, "image/*");
                    } else {
                        intent.setDataAndType(finalUri, "video/*");
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    AppContext.getCurrentActivity().startActivity(intent);
                    HomeActivity.popupWindow.dismiss();
                }
            });
            new AsyncTask<Void, Integer, Void>() {
                private Long downloadId = null;

                @Override
                protected Void doInBackground(Void... params) {
                    // mkdir creates only the app-named folder, so the public Downloads folder must
                    // already exist.
                    File folder = new File(dir);
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    try {
                        String url = post.getMedia().getUrl();
                        url = url.replace("file://", "");
                        if (url.startsWith("http")) {
                            DownloadManager downloadManager = (DownloadManager)
                                    AppContext.getCurrentActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                            Uri downloadUri = Uri.parse(url);
                            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            request.setTitle(title);
                            request.setDescription("Downloading " + title);
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);
                            // downloadId becomes non-null only here. onPostExecute uses that to
                            // tell a queued download from a local copy.
                            downloadId = downloadManager.enqueue(request);
                        } else {
                            InputStream in;
                            OutputStream out;
                            try {
                                in = new FileInputStream(url);
                                // For a local file, available() gives the remaining byte count,
                                // which serves as the total for the percentage.
                                long size = in.available();
                                try {
                                    out = new FileOutputStream(outputFile);
                                    long totalBytes = 0;
                                    try {
                                        byte[] buf = new byte[0x1000]; // 4K
                                        int bytesRead;
                                        try {
                                            while ((bytesRead = in.read(buf)) != -1) {
                                                out.write(buf, 0, bytesRead);
                                                totalBytes += bytesRead;
                                                // For example, 8192 of 16384 bytes gives 50. An
                                                // empty file never enters the loop, so no progress
                                                // is published.
                                                publishProgress((int) ((totalBytes * 100) / size));
                                            }
                                        } catch (Exception e) {
                                            // A failed copy is neither scanned nor counted.
                                            cancel(false);
                                            throw e;
                                        }
                                        out.flush();
                                        // Update gallery
                                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        Uri contentUri = Uri.fromFile(outputFile);
                                        mediaScanIntent.setData(contentUri);
                                        AppContext.getCurrentActivity().sendBroadcast(mediaScanIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        out.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    in.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // The download is counted locally and reported to the server; a failed local
                    // copy cancels the task before this.
                    FollowManager.getInstance().addDownload(postId);
                    downloadsCountView.setText(getDownloadsText(postId));
                    downloadsIcon.getDrawable().setColorFilter(AppContext.getCurrentActivity().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            JSONObject input = new JSONObject();
                            try {
                                input.put("POST_ID", postId);
                                input.put("ACTION", "DOWNLOADS");
                                String requestData = JsonEncoder.encode(input);
                                ApiClient.getJson(ApiUrls.getPostActionUrl() +
                                        requestData);

                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // Only queued downloads show the toast and close the popup. A local copy
                    // leaves it open so the user can press open or close.
                    if (downloadId != null) {
                        Toast toast = Toast.makeText(AppContext.getCurrentActivity(), "Downloading file " + title, Toast.LENGTH_LONG);
                        toast.show();
                        HomeActivity.popupWindow.dismiss();
                    }
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    int loadingProcess = values[0];
                    // At 100 or more the loading animation finishes. Values from 1 to 99 show the
                    // percentage in white. 0 turns the percentage colour red.
                    if (loadingProcess >= 100) {
                        circleLoadingView.finishLoading();
                    } else if (values[0] > 0) {
                        circleLoadingView.setPercentColor(Color.WHITE);
                        circleLoadingView.setPercent(values[0]);
                    } else {
                        circleLoadingView.setPercentColor(Color.RED);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One finger drags the view by changing its translation. A second finger switches to pinch
     * mode, which scales by the ratio of finger spacing to startSpan and rotates by the change in
     * finger angle. Any pointer-up resets to idle, so dragging does not resume until the next
     * ACTION_DOWN.
     */
    public final void onImageTouch(View targetView, MotionEvent event) {
        // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
        // whichever finger caused them.
        int type = event.getAction() & MotionEvent.ACTION_MASK;
        switch (type) {
            case MotionEvent.ACTION_DOWN: {
                // Save current position
                lastTouch.set(event.getX(), event.getY());
                gestureEnded = false;
                //enter dragging mode
                touchMode = 1;
                pointerCoords = null;
                break;
            }
            case MotionEvent.ACTION_UP:
                moved = false;
                gestureEnded = true;
                touchMode = 0;//passive
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                gestureEnded = true;
                touchMode = 0;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (gestureEnded == false) {
                    if (touchMode == 1) {
                        moved = false;
                        targetView.setTranslationX((event.getX() - lastTouch.x) + targetView.getTranslationX());
                        targetView.setTranslationY((event.getY() - lastTouch.y) + targetView.getTranslationY());
                    }
                    if (touchMode == 2 && event.getPointerCount() == 2) {
                        float space = getSpacing(event);
                        // Spacing of 10 px or less is skipped, which also keeps a near-zero
                        // distance out of the ratio.
                        if (space > 10F) {
                            // Multiplies onto the view's current scale on each move, e.g.
                            // startSpan 100, spacing 120 and scale 1.5 give 1.8.
                            float scale = space / startSpan;
                            scale = scale * targetView.getScaleX();
                            targetView.setScaleX(scale);
                            targetView.setScaleY(scale);
                        }
                        if (pointerCoords != null) {
                            currentAngle = getRotationAngle(event);
                            // The difference from startAngle is added to the current rotation,
                            // e.g. start 30 and current 45 add 15 degrees.
                            float angle = currentAngle - startAngle;
                            float rotation = targetView.getRotation();
                            targetView.setRotation(rotation + angle);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {//another finger added
                float newSpan = getSpacing(event);
                startSpan = newSpan;
                // When the fingers are 10 px apart or less, touchMode stays at the drag mode from
                // ACTION_DOWN. The angle and coordinates are still recorded.
                if (newSpan > 10F) {
                    computeMidpoint(pinchCenter, event);
                    touchMode = 2;//multitouch mode
                }
                // Stored as x0, x1, y0, y1. Only its non-null state is read, as the gate for
                // rotation.
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                startAngle = getRotationAngle(event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any one finger stops both drag and pinch until a fresh ACTION_DOWN.
                touchMode = 0;
                pointerCoords = null;
                break;

        }

    }

    /**
     * Distance between pointers 0 and 1, truncated to a whole number. For example, (0,0) and
     * (1.5,2) are 2.5 apart and give 2.0.
     */
    public final float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }

    /**
     * Passes the id under POST_ID to DeletePostService, which performs the deletion away from this
     * view.
     */
    public final void startDeleteService(String postId) {
        Intent intent = new Intent(AppContext.getCurrentActivity(),
                DeletePostService.class);
        intent.putExtra("POST_ID", postId);
        AppContext.getCurrentActivity().startService(intent);
    }

    /**
     * With profile true, fills the profile header from profileUser and wires the picture,
     * following and followers taps. The two lists open only on the user's own profile. With
     * profile false, shows the feed row, fetches the post summary once, caches the Post in
     * SocialState.postCache under postId, and then binds it.
     */
    public void toggleProfileView(boolean profile, boolean avoidCountReset) {
        if (avoidCountReset) {
            boolean state = AdBlockCheck.getInstance().canShowAds();
        }
        if (profile) {
            // When the names match ignoring case, the CurrentUser instance replaces profileUser,
            // so the header and picture popup use the signed-in user's data.
            if (profileUser.getUserName().equalsIgnoreCase(CurrentUser.getInstance().getUserName())) {
                profileUser = CurrentUser.getInstance();
            }
            profilePicCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProfileImagePopup(view, profileUser.getImageUrl());
                }
            });
            // The check runs at tap time against profileUser, so another user's profile only gets
            // a toast.
            followingContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (profileUser.getUserName().equalsIgnoreCase(CurrentUser.getInstance().getUserName())) {
                        showFollowingPopup(view);
                    } else {
                        Toast.makeText(AppContext.getCurrentActivity(), "Not allowed on others profile", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            followersContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (profileUser.getUserName().equalsIgnoreCase(CurrentUser.getInstance().getUserName())) {
                        showFollowersPopup(view);
                    } else {
                        Toast.makeText(AppContext.getCurrentActivity(), "Not allowed on others profile", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            nativeAdView.setVisibility(View.GONE);
            feedItemContainer.setVisibility(View.GONE);
            profileInfoContainer.setVisibility(View.VISIBLE);
            profileNameView.setText(profileUser.getFullName());
            locationView.setText(profileUser.getUserName().trim().replace(" ", ""));
            String postsCount, followersCount, followingCount;

            // The local deltas are added only when pendingProfileId is null, e.g. 20 following
            // from the server plus a delta of 2 shows 22.
            if (pendingProfileId == null) {
                postsCount = CountFormatter.format(profileUser.getPostCount() + SocialState.postCountDelta);
            } else {
                postsCount = CountFormatter.format(profileUser.getPostCount());
            }
            if (pendingProfileId == null) {
                followingCount = CountFormatter.format(profileUser.getFollowingCount() + SocialState.followingCountDelta);
            } else {
                followingCount = CountFormatter.format(profileUser.getFollowingCount());
            }
            // Copied into the fragment so the follow toggle can adjust it by one.
            // UserProfileFragment.instance must be non-null here.
            UserProfileFragment.instance.followerCount = profileUser.getFollowerCount();
            followersCount = CountFormatter.format(UserProfileFragment.instance.followerCount);
            postsCountView.setText(postsCount);
            followersCountText.setText(followersCount);
            followingCountView.setText(followingCount);
            SocialState.profileImageLoader.displayImage(profileUser.getThumbnailUrl(), profilePicCircle);
        } else {
            nativeAdView.setVisibility(View.GONE);
            feedItemContainer.setVisibility(View.VISIBLE);
            profileInfoContainer.setVisibility(View.GONE);
            shimmerView.startShimmerAnimation();
            // On a cache miss the summary is fetched on SERIAL_EXECUTOR, so these fetches run one
            // after another in order. On a hit the cached Post replaces post and is bound at once.
            if (!SocialState.postCache.containsKey(postId)) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            JSONObject jObject = ApiClient.getStoredJson(post.getContent().getSource(),
                                    "Summary" + postId, post.getContent().getKey(), false);

                            String feedText = jObject.getString("SUMMARY");
                            // Leaves the summary trimmed at both ends before it becomes the post
                            // text.
                            feedText = new StringBuilder(feedText).reverse().toString();
                            feedText = feedText.trim();
                            feedText = new StringBuilder(feedText).reverse().toString();
                            feedText = feedText.trim();
                            // The fetched summary replaces the post text that bindPost will
                            // display.
                            post.getContent().setText(feedText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        try {

                            // Cached even when the fetch failed, so a failed summary is not
                            // fetched again for this postId while the cache holds it.
                            SocialState.postCache.put(postId, post);
                            bindPost();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                try {
                    post = (Post) SocialState.postCache.get(postId);
                    bindPost();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }
}

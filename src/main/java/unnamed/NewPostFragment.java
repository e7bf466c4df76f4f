/*
 * Composes a post of text plus at most one image or video. Shared input left in SocialState, or a
 * picker result, goes to loadMedia, which turns it into a local file, shows a preview and asks a
 * service for an attachment ID. Service replies come as JSON through resultReceiver into
 * handleServiceResult, which starts the upload and tracks its progress. Once a post is created, it
 * adds the post to the feed lists and goes back. SocialState.uploadState is 1 during an attachment
 * fetch or upload and blocks submit. Otherwise submit plays a rewarded ad, or a Unity fallback,
 * unless the user is ad free, and then submitText starts the post service.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ch.halcyon.squareprogressbar.SquareProgressBar;

import com.bumptech.glide.Glide;
import com.erikagtierrez.multiple_media_picker.Gallery;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.firebase.messaging.FirebaseMessaging;
import com.iridiumgames.animeapp.R;
import com.evrozo.app.axbits.imps.CommonResultReceiver;
import com.evrozo.app.axbits.intentservices.GetNewAttachmentID;
import com.evrozo.app.axbits.intentservices.NewPostService;
import com.evrozo.app.axbits.intentservices.ReadMasterManifestService;
import com.evrozo.app.axbits.intentservices.UploadFileService;
import com.evrozo.app.axbits.subactivities.home.HomeActivity;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPostFragment extends Fragment implements View.OnClickListener, CommonResultReceiver.ResultCallback {
    /**
     * Created when the class loads. current, set in onCreateView, instead holds whichever instance
     * last built its view.
     */
    public static NewPostFragment INSTANCE = new NewPostFragment();
    /**
     * Bound by bindViews from rootView. Every handler below uses them, so none may run before
     * onCreateView has inflated the layout.
     */
    public View backButton, actionGroup, previewHolder, pickMediaButton, cancelButton, retryButton, successButton;
    /**
     * Square progress frame around the media preview. It is indeterminate while an attachment ID
     * is awaited, then shows the upload percentage.
     */
    public SquareProgressBar imagePreview;
    /**
     * Set by loadMedia, and cleared by onDestroy and resetAfterPost.
     */
    public boolean mediaLoading = false;
    public EditText textInput;
    public View submitButton1, submitButton2;
    public View rootView;
    public ImageView profileImage;
    public TextView userNameText,fullNameText;
    /**
     * filePath is the local file sent for an attachment ID. attachmentId is the ID from the
     * FILE_PATH reply, and null while no media is attached. downloadUrl is stored once progress
     * passes 100.
     */
    public  String filePath,attachmentId,downloadUrl;
    /**
     * Set when loadInterstitialAd succeeds and nulled when a load fails. Submit checks only
     * whether it is null before going on to the rewarded-ad flow.
     */
    public RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * Shared callback for the RewardedAd loaded on each submit. It is built in setupAds, so a
     * submit before onCreateView would pass null.
     */
    public RewardedAdLoadCallback rewardedAdCallback;
    public static NewPostFragment current;
    public String unityPlacementId = "Rewarded_Android";
    /**
     * The receiver posts to the main looper, so onSuccess and onError run on the UI thread and
     * can touch views directly.
     */
    public CommonResultReceiver resultReceiver = new CommonResultReceiver(new Handler(AppContext.getCurrentActivity().getMainLooper()));
    /**
     * Set when a submit starts a RewardedAd load. It is cleared by the ad's dismiss or show
     * failure, by the Unity show failing or completing, or by showVideoLoadError after a Unity
     * load failure.
     */
    public boolean videoAdPending = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Builds the view and immediately consumes any pending shared input. The window is kept awake
     * while this screen is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks for a missing media permission but inflates the view either way.
        if (!PermissionHelper.hasMediaPermissions()) {
            requestMediaPermission();
        }
        rootView = inflater.inflate(R.layout.axbits_new_post_layout, container, false);
        current = this;
        // bindViews must come first, because setupAds attaches listeners to the views it looks up
        // and fills their text.
        bindViews();
        setupAds();
        showActionGroup();
        reset();
        // Shared input is taken in priority order. A shared path loads as an image, shared streams
        // load with isImage false, and text alone only fills the input. loadMedia clears all three
        // shared fields, while the text-only branch clears just sharedText.
        String pendingInput = SocialState.sharedPath;
        if (pendingInput != null) {
            loadMedia(pendingInput, SocialState.sharedText, true);
        } else {
            pendingInput = SocialState.sharedStreams;
            if (pendingInput != null) {
                loadMedia(pendingInput, SocialState.sharedText, false);
            } else {
                pendingInput = SocialState.sharedText;
                if (pendingInput != null) {
                    textInput.setText(pendingInput);
                    SocialState.sharedText = null;
                }
            }
        }
        // The flag is cleared again in onPause, onDestroy and resetAfterPost.
        AppContext.getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Preloads the rewarded interstitial whose presence lets the first submit go on.
        loadInterstitialAd();
        return rootView;
    }
    /**
     * Wires the ad callback, click listeners and profile header. bindViews must have run.
     */
    public final void setupAds(){
        rewardedAdCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        super.onAdLoaded(rewardedAd);
                        try {
                            // Only the earned-reward callback posts, so closing the ad early posts
                            // nothing. If show throws, the Unity ad is used instead. The ad's end,
                            // or a failed show, lets the next submit load another.
                            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    videoAdPending = false;
                                }
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    videoAdPending = false;
                                }
                            });
                            rewardedAd.show(AppContext.getCurrentActivity(), rewardItem -> submitText());
                        } catch (Exception e) {
                            showUnityAd();
                        }
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A rewarded ad that cannot load falls back to the Unity ad.
                        // videoAdPending stays true until that path ends.
                        showUnityAd();
                    }
                };
        backButton.setOnClickListener(this);
        pickMediaButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        submitButton1.setOnClickListener(this);
        submitButton2.setOnClickListener(this);
        userNameText.setText("@"+CurrentUser.getInstance().getUserName());
        fullNameText.setText(CurrentUser.getInstance().getFullName());
        new AsyncTask<Void, String, Void>() {
            private String cachedPath = "";
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    cachedPath = ApiClient.saveProfileImage(CurrentUser.getInstance().getUserName(),CurrentUser.getInstance().getUserName(), CurrentUser.getInstance().getSessionToken(), ".jpg");
                }catch (Exception exception){
                    exception.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                SocialState.profileImageLoader.displayImage("file://" + cachedPath,profileImage);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Looks up the views from rootView. It must follow the inflate in onCreateView.
     */
    public final void bindViews() {
        backButton = rootView.findViewById(R.id.new_post_back_button);
        actionGroup = rootView.findViewById(R.id.action_group);
        previewHolder = rootView.findViewById(R.id.new_post_preview_holder);
        imagePreview = rootView.findViewById(R.id.new_post_image_preview);
        pickMediaButton = rootView.findViewById(R.id.action_post_image_video);
        cancelButton = rootView.findViewById(R.id.new_post_cancel_button);
        retryButton = rootView.findViewById(R.id.new_post_retry_button);
        successButton = rootView.findViewById(R.id.new_post_success_button);
        submitButton1 = rootView.findViewById(R.id.new_post_submit1);
        submitButton2 = rootView.findViewById(R.id.new_post_submit2);
        textInput = rootView.findViewById(R.id.new_post_edit_text);
        // Starts the preview frame without an image.
        imagePreview.setImageBitmap(null);
        profileImage = rootView.findViewById(R.id.profilePic);
        fullNameText = rootView.findViewById(R.id.full_name);
        userNameText = rootView.findViewById(R.id.profile_user_name);
    }
    public final void reset() {
    }
    /**
     * Clears the keep-screen-on flag and marks the fragment detached. It runs the cancel handler,
     * which drops pending uploads and resets uploadState to 0, and then empties the form.
     */
    @Override
    public void onDestroy() {
        AppContext.getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SocialState.fragmentDetached = true;
        // callOnClick runs onClick's cancel case synchronously.
        cancelButton.callOnClick();
        textInput.setText("");
        attachmentId=null;
        mediaLoading=false;
        super.onDestroy();
    }
    /**
     * Lets the screen sleep while paused. onResume sets the flag again.
     */
    public void onPause() {
        super.onPause();
        AppContext.getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * Re-enables submit, hides the tabs and keeps the screen awake. mediaLoadInProgress is set by
     * loadMedia and cleared only by the cancel handler, so while media is attached a resume leaves
     * the screen as it is. Otherwise the action group is hidden, shared input that arrived
     * meanwhile is loaded, and only if none is pending is the action group shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (HomeActivity.popupWindow != null && HomeActivity.popupWindow.isShowing()) HomeActivity.popupWindow.dismiss();
        submitButton1.setEnabled(true);
        submitButton2.setEnabled(true);
        AppContext.getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SocialState.fragmentDetached = false;
        HomeActivity.instance.hideTabs();
        if(!SocialState.mediaLoadInProgress){
            hideActionGroup();
            String pendingInput = SocialState.sharedPath;
            if(pendingInput!=null){
                loadMedia(pendingInput, SocialState.sharedText,true);
            }else {
                pendingInput = SocialState.sharedStreams;
                if(pendingInput!=null){
                    loadMedia(pendingInput, SocialState.sharedText,false);
                }else {
                    pendingInput = SocialState.sharedText;
                    if(pendingInput != null){
                        textInput.setText(pendingInput);
                        SocialState.sharedText = null;
                    }else {
                        showActionGroup();
                    }
                }
            }
        }
    }
    /**
     * Dispatches on the clicked view's ID.
     */
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.action_post_image_video:
                if (!PermissionHelper.hasMediaPermissions()) {
                    requestMediaPermission();
                } else {
                    // Opens the picker with mode 2 and a one-item limit. The result returns to
                    // onActivityResult under request code 1.
                    intent = new Intent(AppContext.getCurrentActivity(), Gallery.class);
                    intent.putExtra("title", "Select media");
                    intent.putExtra("mode", 2);
                    intent.putExtra("maxSelection", 1);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.new_post_back_button:
                HomeActivity.instance.onBackPressed();
                break;
            // Returns to the empty state. uploadState goes back to 0, so submit works again, and
            // the attachment ID and file path are removed from the pending uploads. Clearing
            // attachmentId makes a later submit text-only.
            case R.id.new_post_cancel_button:
                pickMediaButton.setVisibility(View.VISIBLE);
                SocialState.uploadState=0;
                SocialState.mediaLoadInProgress = false;
                SocialState.removePendingUpload(attachmentId);
                SocialState.removePendingUpload(filePath);
                SocialState.removePendingUpload(attachmentId);
                imagePreview.setProgress(0);
                attachmentId=null;
                hidePreview();
                showActionGroup();
                break;
            case R.id.new_post_submit1:
            case R.id.new_post_submit2:
                // Without a loaded rewarded interstitial, and unless ad free, a tap only starts
                // another preload and shows a toast. The user must tap again after it loads.
                if(rewardedInterstitialAd==null && !AdBlockCheck.getInstance().isAdFree()){
                    loadInterstitialAd();
                    Toast.makeText(AppContext.getCurrentActivity(),"Please wait ad is loading...",Toast.LENGTH_LONG).show();
                }else{
                    // Reversing, trimming and reversing back, done twice, leaves the text in its
                    // original order, trimmed at both ends. For example, "  hi there \n" becomes
                    // "hi there".
                    String textString = textInput.getText().toString();
                    textString = new StringBuilder(textString)
                            .reverse()
                            .toString()
                            .trim();
                    textString = new StringBuilder(textString)
                            .reverse()
                            .toString()
                            .trim();
                    // With empty text and no attachment ID, nothing is posted. Media whose ID is
                    // still being fetched counts as none, since attachmentId is set only by the
                    // FILE_PATH reply.
                    if(textString.length()<=0 && attachmentId==null){
                        return;
                    }
                    // An attachment still being fetched or uploaded blocks submit until progress
                    // passes 100 or the user cancels.
                    if(SocialState.uploadState!=0){
                        return;
                    }
                    if(AdBlockCheck.getInstance().isAdFree()){
                        submitText();
                    }else {
                        // Stops repeated taps from starting a second ad load. It is cleared when
                        // the ad ends or cannot load or show.
                        if (!videoAdPending) {
                            videoAdPending = true;
                            // A fresh rewarded ad is loaded on every submit, and
                            // rewardedAdCallback shows it as soon as it loads.
                            RewardedAd.load(AppContext.getCurrentActivity(), getResources().getString(R.string.new_post_video_ad),
                                    AdRequests.newRequest(), rewardedAdCallback);
                        }else {
                            showAdLoadingToast();
                        }
                    }
                }
        }
    }
    /**
     * Runs when the reward is earned, when the Unity ad completes, or directly for ad-free users.
     * It rereads the input at that moment, so edits made while the ad played are posted. A null
     * attachmentId gives a text-only post.
     */
    public void submitText(){
        String textString = textInput.getText().toString();
        textString = new StringBuilder(textString)
                .reverse()
                .toString()
                .trim();
        textString = new StringBuilder(textString)
                .reverse()
                .toString()
                .trim();
        startNewPostService(textString,attachmentId);
    }
    /**
     * Ignores the request code and results and rechecks through PermissionHelper. Once
     * hasMediaPermissions is true it starts ReadMasterManifestService; otherwise it asks for the
     * next missing permission.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionHelper.hasMediaPermissions()) {
            Intent intent = new Intent(AppContext.getCurrentActivity(), ReadMasterManifestService.class);
            AppContext.getCurrentActivity().startService(intent);
        }else {
            requestMediaPermission();
        }
    }
    /**
     * Requests only the first missing permission in this fixed order. Later ones are asked for
     * when onRequestPermissionsResult finds them still missing.
     */
    public final void requestMediaPermission(){
        if(PermissionHelper.needsMediaImagesPermission()){
            PermissionHelper.requestMediaImagesPermission();
        }else if(PermissionHelper.needsMediaVideoPermission()){
            PermissionHelper.requestMediaVideoPermission();
        }else if(PermissionHelper.needsMediaAudioPermission()){
            PermissionHelper.requestMediaAudioPermission();
        }else if(PermissionHelper.needsReadStoragePermission()){
            PermissionHelper.requestReadStoragePermission();
        }else if(PermissionHelper.needsWriteStoragePermission()){
            PermissionHelper.requestWriteStoragePermission();
        }else if(PermissionHelper.needsCameraPermission()){
            PermissionHelper.requestCameraPermission();
        }
    }
    /**
     * Only request code 1 with RESULT_OK is handled. The picker returns its paths under "result",
     * and only the first is loaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves state unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // isImage false means a copied file with no known extension is named ".mp4", and
            // picked media keeps the text already typed.
            ArrayList<String> paths = data.getStringArrayListExtra("result");
            if (paths.size() > 0) loadMedia(paths.get(0), null,false);
        }
    }
    /**
     * Does nothing for ad-free users. Otherwise it starts an asynchronous load whose callback
     * stores the ad and sets AppState.interstitialLoaded, or stores null on failure so the next
     * submit tries again.
     */
    public void loadInterstitialAd(){
        if (AdBlockCheck.getInstance().isAdFree()) return;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(AppContext.getCurrentActivity(), AppContext.getCurrentActivity().getResources().getString(R.string.rewarded_interstital),
                adRequest, new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        AppState.interstitialLoaded = true;
                        Log.d("POST", "Ad was loaded.");
                        rewardedInterstitialAd = ad;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("POST", loadAdError.toString());
                        rewardedInterstitialAd = null;
                    }
                });
    }
    public void showUnityAd() {
        // Fallback ad path. The post is sent only on a COMPLETED show, so skipped ads post
        // nothing. A load failure resets videoAdPending through showVideoLoadError, a failed or
        // ended show resets it here.
        UnityAds.load(unityPlacementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // Shows only after the load succeeds, on the same placement.
                UnityAds.show(AppContext.getCurrentActivity(), unityPlacementId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                        videoAdPending = false;
                    }
                    @Override
                    public void onUnityAdsShowStart(String placementId) {
                    }
                    @Override
                    public void onUnityAdsShowClick(String placementId) {
                    }
                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        videoAdPending = false;
                        if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                            submitText();
                        }
                    }
                });
            }
            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                showVideoLoadError();
            }
        });
    }
    /**
     * Ends the pending ad state so the next submit can try again.
     */
    public final void showVideoLoadError() {
        videoAdPending = false;
        Toast.makeText(AppContext.getCurrentActivity(),"Unable to load video, ad Please try again after sometime",Toast.LENGTH_SHORT).show();
    }
    public final void showAdLoadingToast() {
        Toast.makeText(AppContext.getCurrentActivity(),"Please wait while we try to load ad",Toast.LENGTH_SHORT).show();
    }
    /**
     * The ID, path and size come from the FILE_PATH reply. Setting this fragment as the receiver's
     * callback routes the service's replies to onSuccess and onError, as it does in the other two
     * start methods.
     */
    public final void startUploadService(String attachmentId,String filePath,String size){
        resultReceiver.setCallback(this);
        Intent intent = new Intent(AppContext.getCurrentActivity(), UploadFileService.class);
        intent.putExtra("FILE_PATH",filePath);
        intent.putExtra("ATTACHMENT_ID",attachmentId);
        intent.putExtra("RESULT_RECEIVER",resultReceiver);
        intent.putExtra("FILE_SIZE",size);
        AppContext.getCurrentActivity().startService(intent);
    }
    /**
     * A reply holding POST_ID is handled by handleServiceResult, which adds the post and leaves
     * the screen.
     */
    public final void startNewPostService(String message, String attachmentId){
        resultReceiver.setCallback(this);
        Intent intent = new Intent(AppContext.getCurrentActivity(), NewPostService.class);
        intent.putExtra("SUMMARY",message);
        intent.putExtra("ATTACHMENT_ID",attachmentId);
        intent.putExtra("RESULT_RECEIVER",resultReceiver);
        AppContext.getCurrentActivity().startService(intent);
    }
    /**
     * Sets uploadState before the service starts, so submit is blocked from this point. The path
     * is kept in filePath and in the pending uploads, so cancel can remove it.
     */
    public final void startAttachmentIdFetch(String filePath){
        SocialState.uploadState=1;
        resultReceiver.setCallback(this);
        this.filePath = filePath;
        Intent intent = new Intent(AppContext.getCurrentActivity(), GetNewAttachmentID.class);
        intent.putExtra("filePath",filePath);
        intent.putExtra("resultReceiver",resultReceiver);
        SocialState.addPendingUpload(this.filePath);
        AppContext.getCurrentActivity().startService(intent);
    }
    /**
     * Runs after a post is created. It repeats onDestroy's cleanup, including the cancel handler,
     * without ending the fragment.
     */
    public final void resetAfterPost(){
        AppContext.getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SocialState.fragmentDetached = true;
        cancelButton.callOnClick();
        textInput.setText("");
        attachmentId=null;
        mediaLoading=false;
    }
    /**
     * Produces a local file path in localPath for upload, and fullPath for the preview when the
     * original URI must be used. isImage only picks the default extension for copies.
     */
    public void loadMedia(String path, String text, boolean isImage){
        // Hides the picker button and sets mediaLoadInProgress, so onResume leaves the screen
        // alone until cancel.
        mediaLoading = true;
        pickMediaButton.setVisibility(View.GONE);
        SocialState.mediaLoadInProgress = true;
        String localPath = null;
        // file:// media is copied into the external cache first
        if (path.startsWith("file://")) {
            // The cache name is the current time in milliseconds plus the extension from
            // fileExtensionFor, taken from the URL or falling back to .png or .mp4 by isImage.
            String cacheName = String.valueOf(System.currentTimeMillis())+fileExtensionFor(path, isImage);
            try {
                InputStream inputStream = AppContext.getCurrentActivity().getContentResolver().openInputStream(Uri.parse(path));
                try {
                    File tempFile = new File(AppContext.getCurrentActivity().getExternalCacheDir(), cacheName);
                    path = tempFile.getAbsolutePath();
                    OutputStream outputStream = new FileOutputStream(tempFile);
                    try {
                        // Copies in 4096-byte chunks until read returns -1.
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read != -1) outputStream.write(buffer, 0, read);
                            else break;
                        }
                        outputStream.flush();
                    } catch (Throwable th) {
                        // Each stream is closed on the error path as well, before the error is
                        // rethrown to the outer catch, which only logs it.
                        outputStream.close();
                        throw th;
                    }
                    outputStream.close();
                } catch (Throwable th2) {
                    inputStream.close();
                    throw th2;
                }
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // fullPath stays set only when the preview has to be loaded from the original URI
        String fullPath=path;
        // A content URI is first resolved through the MediaStore DATA column. If that yields null
        // or throws, the content is copied to the cache instead.
        if (fullPath.startsWith("content:")) {
            String cacheName = String.valueOf(System.currentTimeMillis())+fileExtensionFor(path, isImage);
            try {
                // A null result is turned into an exception so it reaches the same copy fallback
                // as a failed query.
                String realPath = getRealPathFromUri(AppContext.getCurrentActivity(), Uri.parse(fullPath));
                if (realPath != null)
                {
                    fullPath=realPath;
                }else throw new Exception(" NOT FOUND");
            } catch (Exception e) {
                // If this copy also fails, fullPath still holds the content URI and becomes
                // localPath as it is.
                try {
                    InputStream inputStream = AppContext.getCurrentActivity().getContentResolver().openInputStream(Uri.parse(fullPath));
                    try {
                        File tempFile = new File(AppContext.getCurrentActivity().getExternalCacheDir(), cacheName);
                        fullPath = tempFile.getAbsolutePath();
                        OutputStream outputStream = new FileOutputStream(tempFile);
                        try {
                            byte[] buffer = new byte[4096];
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read != -1) outputStream.write(buffer, 0, read);
                                else break;
                            }
                            outputStream.flush();
                        } catch (Throwable th3) {
                            outputStream.close();
                            throw th3;
                        }
                        outputStream.close();
                    } catch (Throwable th4) {
                        inputStream.close();
                        throw th4;
                    }
                    inputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // Content URIs always end with a local path in localPath, and the preview loads from
            // that file.
            localPath = fullPath;
            fullPath = null;
        }else if (fullPath.startsWith("file:")) {
            try {
                String realPath = getRealPathFromUri(AppContext.getCurrentActivity(), Uri.parse(fullPath));
                if (realPath != null) {
                    localPath = realPath;
                    fullPath = null;
                }
                else throw new Exception(" NOT FOUND");
            } catch (Exception e)
            {
                if (fullPath.startsWith("file:///")) {
                    localPath = fullPath.substring(7);
                } else{
                    localPath = fullPath.substring(5);
                }
            }
        } else {
            // Anything without a content: or file: prefix, including a cache path produced above,
            // is used directly as a local file.
            localPath = fullPath;
            fullPath = null;
        }

        // The indeterminate spinner covers the wait for an attachment ID. handleServiceResult
        // switches to determinate progress at 0 once FILE_PATH arrives.
        hideActionGroup();
        imagePreview.getImageView().setImageBitmap(null);
        imagePreview.setWidth(4);
        imagePreview.setProgress(1);
        imagePreview.setIndeterminate(true);
        imagePreview.setRoundedCorners(true);
        imagePreview.setHoloColor(R.color.dot_dark_screen1);
        imagePreview.showProgress(true);
        // Shared text replaces what was typed. The picker passes null, so the typed text stays.
        if (text != null) {
            textInput.setText(text);
        }
        hideSuccessButton();
        showCancelButton();
        // The preview loads from the original URI only when fullPath survived the resolution
        // above, and otherwise from the local file.
        if (fullPath != null) {
            Glide.with(AppContext.getCurrentActivity()).load(Uri.parse(fullPath)).into(imagePreview.getImageView());
        } else {
            Glide.with(AppContext.getCurrentActivity()).load(Uri.fromFile(new File(localPath))).into(imagePreview.getImageView());
        }
        imagePreview.setImageScaleType(ImageView.ScaleType.FIT_XY);
        startAttachmentIdFetch(localPath);
        showPreview();
        // Clearing the shared fields keeps onCreateView and onResume from loading the same media
        // again.
        SocialState.sharedPath = null;
        SocialState.sharedStreams = null;
        SocialState.sharedText = null;
    }
    /**
     * Returns the DATA column of the first row for the URI. A null cursor, a missing column or an
     * empty result makes it throw, and a null DATA value returns null; loadMedia falls back in
     * either case. The cursor is closed in finally on every path.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    public static String fileExtensionFor(String url, boolean isImage) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.trim().length() <= 0) {
            if(isImage){
                extension = "png";
            }else {
                extension = "mp4";
            }
        }
        return "."+extension;
    }
    public void hideSuccessButton() {
        successButton.setVisibility(View.GONE);
    }
    public void showSuccessButton() {
        successButton.setVisibility(View.VISIBLE);
    }
    public void showCancelButton() {
        cancelButton.setVisibility(View.VISIBLE);
    }
    public final void hideActionGroup() {
        actionGroup.setVisibility(View.GONE);
    }
    public final void showActionGroup() {
        actionGroup.setVisibility(View.VISIBLE);
    }
    public final void showPreview() {
        previewHolder.setVisibility(View.VISIBLE);
    }
    public final void hidePreview() {
        previewHolder.setVisibility(View.GONE);
    }
    /**
     * Casts each reply to String and hands it to handleServiceResult as JSON text.
     */
    @Override
    public void onSuccess(Object result) {
        handleServiceResult((String)result);
    }
    /**
     * Picks the case by which key the JSON holds, checked in this order: POST_ID for a created
     * post, FILE_PATH for a ready attachment ID, TAG_PERCENTAGE for upload progress. Anything else
     * turns the preview grey and indeterminate. Malformed JSON, or a key missing inside a branch,
     * is logged and ends the handling there.
     */
    public void handleServiceResult(String res) {
        try {
            JSONObject jObj = new JSONObject(res);
            if(jObj.has("POST_ID")){
                // Topic names keep only letters and digits. For example, POST_ID "ab-12:3"
                // subscribes to "POST_ab_12_3".
                FirebaseMessaging.getInstance().subscribeToTopic("POST_"+(jObj.getString("POST_ID")).replaceAll("[^a-zA-Z0-9]","_"));
                // Each of the three parallel lists gets its entry at the front, so they stay
                // aligned by index. The timestamps list receives the post ID.
                FeedData.postIds.addFirst(jObj.getString("POST_ID"));
                FeedData.posts.addFirst(new Post(jObj.getJSONObject("POSTS")));
                FeedData.timestamps.addFirst(jObj.getString("POST_ID"));
                // FeedListAdapter's lists are updated only if they already hold entries, so lists
                // that are still empty stay empty.
                if(FeedListAdapter.postIds.size()>0){
                    FeedListAdapter.postIds.addFirst(jObj.getString("POST_ID"));
                    FeedListAdapter.posts.addFirst(new Post(jObj.getJSONObject("POSTS")));
                    FeedListAdapter.timestamps.addFirst(jObj.getString("POST_ID"));
                }
                // Resets the media state and form before going back, and postCountDelta records
                // one more post for code that reads it.
                resetAfterPost();
                SocialState.postCountDelta++;
                HomeActivity.instance.onBackPressed();
            }else if(jObj.has("FILE_PATH")){
                // uploadState stays 1 during the upload. The ID goes into attachmentId, which
                // later allows a submit with media, and into the pending uploads so cancel can
                // remove it.
                SocialState.uploadState = 1;
                String attachmentId = jObj.getString("ATTACHMENT_ID");
                this.attachmentId = attachmentId;
                String path = jObj.getString("FILE_PATH");
                String size = jObj.getString("FILE_SIZE");
                imagePreview.setIndeterminate(false);
                imagePreview.setProgress(0);
                SocialState.addPendingUpload(attachmentId);
                startUploadService(attachmentId,path,size);
                cancelButton.setVisibility(View.VISIBLE);
            }else if(jObj.has("TAG_PERCENTAGE")){
                String attachmentId = jObj.getString("ATTACHMENT_ID");
                imagePreview.setHoloColor(R.color.dot_dark_screen1);
                double percentage = jObj.getDouble("TAG_PERCENTAGE");
                imagePreview.setIndeterminate(false);
                imagePreview.setProgress(percentage);
                imagePreview.setImageGrayscale(false);
                // Only a value above 100 completes the upload. A value of 100 keeps uploadState at
                // 1, while 101 sets it to 0, shows the success button and stores DOWNLOAD_URL.
                if(percentage>100){
                    SocialState.uploadState = 0;
                    showSuccessButton();
                    downloadUrl = jObj.getString("DOWNLOAD_URL");
                    SocialState.removePendingUpload(attachmentId);
                }
            }else{
                imagePreview.setHoloColor(R.color.bg_screen1);
                imagePreview.setImageGrayscale(true);
                imagePreview.setIndeterminate(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Any service error runs the cancel handler, which drops the media and its pending uploads and
     * unlocks submit.
     */
    @Override
    public void onError(Exception e) {
        cancelButton.callOnClick();
    }
}

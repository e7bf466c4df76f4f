/*
 * Loads a page of feed posts into one of three shared static stores and signals completion through
 * the RESULT_RECEIVER extra. Without USER_NAME, the request carries the device latitude and
 * longitude and fills FeedData. With USER_NAME, it asks for that user's posts. It fills
 * FeedListAdapter when the name is the current user's and PREVIEW is absent, and fills
 * PreviewAdapter when PREVIEW is present. With LOADMORE, new entries are appended to the target
 * store. Without it, that store is cleared first.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActionTypes;
import unnamed.ApiClient;
import unnamed.ApiKeys;
import unnamed.ApiUrls;
import unnamed.CurrentUser;
import unnamed.DeviceInfo;
import unnamed.FeedData;
import unnamed.FeedListAdapter;
import unnamed.FeedRequestKeys;
import unnamed.JsonEncoder;
import unnamed.Post;
import unnamed.PreviewAdapter;

public class GetNewsFeedListService extends IntentService {


    public GetNewsFeedListService() {
        super(GetNewsFeedListService.class.getName());
    }

    public JSONObject fetchNewsFeed(String user_name, int count){

        JSONObject jsonObject=null;

        boolean flag=false;

        while (!flag){

            try {
                JSONObject getNewsFeedJson=new JSONObject();

                JSONObject feedRequestJson=new JSONObject();

                if(user_name==null){
                    // parseDouble throws on a null or non-numeric coordinate. The catch then
                    // sleeps and the loop retries, so an unparseable location stalls the service
                    // until it parses.
                    feedRequestJson.put(FeedRequestKeys.latitudeKey, Double.parseDouble(DeviceInfo.getInstance().getLatitude()));
                    feedRequestJson.put(FeedRequestKeys.longitudeKey, Double.parseDouble(DeviceInfo.getInstance().getLongitude()));
                }
                else feedRequestJson.put(FeedRequestKeys.userNameKey,user_name);

                // count is 0 on a fresh load and the size of the target store on LOADMORE.
                feedRequestJson.put(FeedRequestKeys.countKey,count);

                getNewsFeedJson.put("GET_NEWS_FEED", feedRequestJson);

                String getNewsFeedRequest = JsonEncoder.encode(getNewsFeedJson);


                jsonObject = ApiClient.post(ApiUrls.newsFeedUrl() + getNewsFeedRequest);
                flag = true;
            }
            catch(Exception e){

                try {
                    // Five-second pause between attempts. There is no attempt limit, so this
                    // thread stays in the loop while posts keep failing.
                    Thread.sleep(5000);
                    jsonObject.put("STATUS", false);
                }
                catch (Exception ex){

                }
                e.printStackTrace();
            }
        }

        return jsonObject;

    }


    @Override
    public void onHandleIntent(Intent intent) {

        String user_name = null;

        if(intent.getExtras().containsKey("USER_NAME"))
            user_name=intent.getExtras().getString("USER_NAME");

        boolean isMore = intent.getExtras().containsKey("LOADMORE");
        boolean isPreview = intent.getExtras().containsKey("PREVIEW");

        int i = 0, count = 0;

        if(isMore){

            // For a named user, PREVIEW wins. When the current user also asks for a preview, count
            // is PreviewAdapter's size. Another user's name without PREVIEW leaves count at 0.
            if(user_name==null)count= FeedData.postIds.size();
            else{
                if(CurrentUser.getInstance().getUserName().equalsIgnoreCase(user_name))
                    count= FeedListAdapter.postIds.size();
                if(isPreview)count=PreviewAdapter.postIds.size();
            }
        }

        Bundle bundle = new Bundle();
        int resultCode;
        ResultReceiver resultReceiver = intent.getParcelableExtra("RESULT_RECEIVER");

        JSONObject jsonObject = fetchNewsFeed(user_name, count);

        // 666 survives only for a null reply, a missing or unknown status, or an exception. Both
        // SUCCESS and FAILURE set 1100.
        resultCode = 666;

        if (jsonObject != null && jsonObject.has(ApiKeys.statusKey)) {

            try {
                String status = jsonObject.getString(ApiKeys.statusKey);

                if (status.equalsIgnoreCase(ActionTypes.SUCCESS)) {
                    JSONObject data = jsonObject.getJSONObject(ApiKeys.dataKey);

                    // getJSONArray throws if FEED_RESULT is missing, before anything is cleared,
                    // so the old entries stay and 666 is sent.
                    JSONArray feedResultArray = data.getJSONArray("FEED_RESULT");

                    if(!isMore){
                        if(user_name==null) {
                            FeedData.postIds.clear();
                            FeedData.posts.clear();
                            FeedData.timestamps.clear();
                        }
                        else {
                            if(!isPreview && CurrentUser.getInstance().getUserName().equalsIgnoreCase(user_name)) {
                                FeedListAdapter.postIds.clear();
                                FeedListAdapter.posts.clear();
                                FeedListAdapter.timestamps.clear();
                            }
                            if(isPreview) {
                                PreviewAdapter.postIds.clear();
                                PreviewAdapter.posts.clear();
                                PreviewAdapter.timestamps.clear();
                            }
                        }
                    }

                    // i starts at 0 from its declaration. Every field of an entry is read before
                    // any add, so a malformed entry adds nothing. Entries before it stay added,
                    // the three lists stay the same length, and 666 is sent.
                    for (; i < feedResultArray.length(); i++) {

                        JSONObject feedJson = feedResultArray.getJSONObject(i);
                        String postID = feedJson.getString("POST_ID");
                        JSONObject postInfoJson = feedJson.getJSONObject("POSTS");
                        Post post=new Post(postInfoJson);
                        String timestamp=feedJson.getString("LAST_MODIFIED");
                        if(user_name==null) {
                            FeedData.timestamps.addLast(timestamp);
                            FeedData.posts.addLast(post);
                            FeedData.postIds.addLast(postID);
                        }
                        else {
                            if(!isPreview && CurrentUser.getInstance().getUserName().equalsIgnoreCase(user_name)) {
                                FeedListAdapter.timestamps.addLast(timestamp);
                                FeedListAdapter.posts.addLast(post);
                                FeedListAdapter.postIds.addLast(postID);
                            }
                            if(isPreview){
                                PreviewAdapter.postIds.addLast(postID);
                                PreviewAdapter.posts.addLast(post);
                                PreviewAdapter.timestamps.addLast(timestamp);
                            }
                        }
                    }

                    resultCode = 1100;

                } else if (status.equalsIgnoreCase(ActionTypes.FAILURE)) {
                    // getInt throws if codeKey is absent, leaving 666. Any code other than 2
                    // empties PreviewAdapter, whichever store the request targeted.
                    int code=jsonObject.getInt(ApiKeys.codeKey);
                    if(code!=2){
                        PreviewAdapter.postIds.clear();
                        PreviewAdapter.posts.clear();
                        PreviewAdapter.timestamps.clear();
                    }
                    resultCode = 1100;
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        // The bundle is sent empty in every case, so the posts reach callers only through the
        // static stores.
        resultReceiver.send(resultCode, bundle);
    }
}

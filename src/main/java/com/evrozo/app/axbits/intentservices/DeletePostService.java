/*
 * Deletes the post named by the POST_ID extra. deletePost posts the encoded id to the delete-post
 * URL and retries up to 100 times on exceptions. onHandleIntent then shows a short toast on the
 * main thread when a SUCCESS reply's data echoes POST_ID. A FAILURE status, a missing status or a
 * null reply produces no visible result.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

import unnamed.ActionTypes;
import unnamed.ApiClient;
import unnamed.ApiKeys;
import unnamed.ApiUrls;
import unnamed.AppContext;
import unnamed.JsonEncoder;

public class DeletePostService extends IntentService {

    public DeletePostService() {
        super(DeletePostService.class.getName());
    }

    public JSONObject deletePost(String postID){

        JSONObject jsonObject =null;

        try {
            JSONObject deleteJson=new JSONObject();

            deleteJson.put("POST_ID", postID);

            String deletePostRequest= JsonEncoder.encode(deleteJson);
            boolean flag=false;
            int trial=0,TRIAL_LIMIT=100;

            while (!flag){

                try {
                    // The encoded request is concatenated onto the URL in the single-argument
                    // post, rather than passed as a separate "request=" argument as in
                    // AuthService.
                    jsonObject = ApiClient.post(ApiUrls.deletePostUrl() + deletePostRequest);
                    flag=true;
                }
                catch (Exception e){
                    e.printStackTrace();
                    trial++;
                    // After 100 exceptions the loop ends with jsonObject still null, which
                    // onHandleIntent then ignores.
                    if(trial>=TRIAL_LIMIT){flag=true;}
                }
            }

        }
        catch (Exception e){
            try{jsonObject.put("STATUS",false);}catch(Exception ex){}
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public void onHandleIntent(Intent intent) {

        JSONObject jsonObject =deletePost(intent.getExtras().getString("POST_ID"));

        if(jsonObject !=null && jsonObject.has(ApiKeys.statusKey)){

            try{
                String status=jsonObject.getString(ApiKeys.statusKey);

                if(status.equalsIgnoreCase(ActionTypes.SUCCESS)) {

                        JSONObject data = jsonObject.getJSONObject(ApiKeys.dataKey);

                        if (data.has("POST_ID")) {
                            // Posted to the main looper because this code runs on the service's
                            // worker thread, which stops once the intent has been handled.
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(AppContext.getContext(),"Deleted successfully!!",Toast.LENGTH_SHORT).show());
                        }
                }
                else if(status.equalsIgnoreCase(ActionTypes.FAILURE)){

                }

            }catch (Exception e){}

        }

    }
}

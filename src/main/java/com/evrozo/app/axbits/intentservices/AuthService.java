/*
 * Signs a user in from the USERNAME and PASSWORD intent extras: authenticateUser posts them to the
 * auth URL, and onHandleIntent reads the reply. On a SUCCESS status, the ACCESS_ID and AUTH_ID
 * from the data object are stored through PrivacyConsent, and each followed user name is passed to
 * FollowManager. On FAILURE, both ids are set to null. Either of these statuses ends by opening
 * the main screen. A null reply, a missing status or any other status changes nothing and opens no
 * screen.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONObject;

import unnamed.ActionTypes;
import unnamed.ApiClient;
import unnamed.ApiKeys;
import unnamed.ApiUrls;
import unnamed.AppContext;
import unnamed.FollowManager;
import unnamed.JsonEncoder;
import unnamed.Navigation;
import unnamed.PrivacyConsent;

public class AuthService extends IntentService{

    public AuthService() {
        super(AuthService.class.getName());
    }

    /**
     * Returns the server reply, or null after 100 failed posts. The request goes in the POST body
     * as the form field "request", so the credentials stay out of the URL. The posts are retried
     * back to back with no pause between them.
     */
    public JSONObject authenticateUser(String username,String password){

        JSONObject jsonObject=null;

        try {

            JSONObject authJson=new JSONObject();
            authJson.put("USERNAME",username);
            authJson.put("PASSWORD",password);

            // Encoded once, outside the loop, so each retry posts the same text.
            String authRequest= JsonEncoder.encode(authJson);
            boolean flag=false;
            int trial=0,TRIAL_LIMIT=100;

            while (!flag){

                try {
                    jsonObject = ApiClient.post(ApiUrls.authUrl(), "request=" + authRequest);
                    // Any reply that returns without throwing ends the loop, whatever status it
                    // carries.
                    flag=true;
                }
                catch (Exception e){
                    e.printStackTrace();
                    trial++;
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

        // getExtras() must be non-null, or this throws before any request is made.
        JSONObject jsonObject=authenticateUser(intent.getExtras().getString("USERNAME"),
                intent.getExtras().getString("PASSWORD"));

        if(jsonObject!=null && jsonObject.has(ApiKeys.statusKey)){

            try{
                String status=jsonObject.getString(ApiKeys.statusKey);

                if(status.equalsIgnoreCase(ActionTypes.SUCCESS)){

                    JSONObject data=jsonObject.getJSONObject(ApiKeys.dataKey);

                    // getString throws if ACCESS_ID or AUTH_ID is absent. The empty catch below
                    // then skips the follows, the storing and the navigation, because these reads
                    // come first.
                    String accessId=data.getString("ACCESS_ID");
                    String authId=data.getString("AUTH_ID");
                    String following=null, followingEntries[]=null;

                    if(data.has("FOLLOWING")){
                        following=data.getString("FOLLOWING");
                        // FOLLOWING is split on '/', and each entry keeps the text after its first
                        // '@'. For example, "a@bob/c@ann" follows "bob" and "ann". An entry
                        // without '@' gives indexOf -1, so the whole entry is used.
                        followingEntries=following.split("/");
                        for(int i=0;i<followingEntries.length;i++){
                            String user_name=followingEntries[i].substring(followingEntries[i].indexOf("@")+1);
                            FollowManager.getInstance().follow(user_name);
                        }
                    }

                    PrivacyConsent privacyConsent=new PrivacyConsent(AppContext.getContext());

                    privacyConsent.setAccessId(accessId);
                    privacyConsent.setAuthId(authId);

                    Navigation.openMainScreen(AppContext.getContext());
                }
                else if(status.equalsIgnoreCase(ActionTypes.FAILURE)){

                    PrivacyConsent privacyConsent=new PrivacyConsent(AppContext.getContext());

                    // This stores real nulls, unlike ReadProfileService, which writes the string
                    // "NULL" into the same fields.
                    privacyConsent.setAccessId(null);
                    privacyConsent.setAuthId(null);
                    Navigation.openMainScreen(AppContext.getContext());
                }

            }catch (Exception e){}



        }
    }
}

/*
 * Loads the signed-in user's profile and then opens the main screen. fetchProfile posts an empty
 * request to the profile URL. After each failure it shows a toast and waits five seconds, with no
 * attempt limit. On SUCCESS, the data object becomes the CurrentUser profile and
 * SocialState.profileLoaded is set. Any other status stores the string "NULL" as both the access
 * id and the auth id through PrivacyConsent.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import unnamed.ActionTypes;
import unnamed.ApiClient;
import unnamed.ApiKeys;
import unnamed.ApiUrls;
import unnamed.AppContext;
import unnamed.SocialState;
import unnamed.CurrentUser;
import unnamed.JsonEncoder;
import unnamed.Navigation;
import unnamed.PrivacyConsent;
import unnamed.ToastRunnable;

public class ReadProfileService extends IntentService {

    public ReadProfileService() {
        super(ReadProfileService.class.getName());
    }

    public JSONObject fetchProfile(){

        JSONObject jsonObject=null;

        try {
            JSONObject readProfileJson=new JSONObject();

            String readProfileRequest= JsonEncoder.encode(readProfileJson);
            boolean isConnected=false;

            while (!isConnected){

                try {
                    jsonObject = ApiClient.post(ApiUrls.profileUrl() + readProfileRequest);
                    isConnected=true;
                }
                catch (Exception e){

                    // One toast is queued on the main looper for each failed attempt.
                    new Handler(Looper.getMainLooper()).post(new ToastRunnable(AppContext.getContext(),"Unable to connect to server, Trying again in 5 seconds.."));
                    e.printStackTrace();
                    Thread.sleep(5000);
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

        JSONObject jsonObject=fetchProfile();

        // A null reply, or one without a status, opens no screen.
        if(jsonObject!=null && jsonObject.has(ApiKeys.statusKey)){

            try{
                String status=jsonObject.getString(ApiKeys.statusKey);

                // Created before the status test because both non-success branches use it.
                PrivacyConsent privacyConsent=new PrivacyConsent(AppContext.getContext());

                if(status.equalsIgnoreCase(ActionTypes.SUCCESS)) {

                    JSONObject data=jsonObject.getJSONObject(ApiKeys.dataKey);

                    CurrentUser.getInstance().setProfile(data);
                    // Set only after setProfile returns. If setProfile throws, the flag is left as
                    // it was and no screen opens.
                    SocialState.profileLoaded=true;
                    Navigation.openMainScreen(AppContext.getContext());
                }
                else if(status.equalsIgnoreCase(ActionTypes.FAILURE)){
                    // Stores the literal string "NULL", unlike AuthService, which passes real
                    // nulls for the same fields.
                    privacyConsent.setAccessId("NULL");
                    privacyConsent.setAuthId("NULL");
                    Navigation.openMainScreen(AppContext.getContext());
                }
                else{
                    // An unrecognised status is handled the same way as FAILURE.
                    privacyConsent.setAccessId("NULL");
                    privacyConsent.setAuthId("NULL");
                    Navigation.openMainScreen(AppContext.getContext());
                }

            }catch (Exception e){e.printStackTrace();}

        }
    }
}

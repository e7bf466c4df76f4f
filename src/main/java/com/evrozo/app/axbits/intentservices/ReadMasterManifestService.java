/*
 * Fetches the master manifest and applies it. readMasterManifest posts a version and package name
 * to the URL stored under "axbits_url", retrying every five seconds. onHandleIntent then saves the
 * returned URLs, runs UpdateChecker, sets SocialState.serverBlocked from the maintenance status
 * and messages MainActivity.manifestReadHandler. Connection failures reach the user only as toasts
 * posted through handler.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.evrozo.app.axbits.MainActivity;

import org.json.JSONObject;

import unnamed.ActionTypes;
import unnamed.ApiClient;
import unnamed.ApiKeys;
import unnamed.ApiUrls;
import unnamed.AppContext;
import unnamed.SocialState;
import unnamed.JsonEncoder;
import unnamed.Navigation;
import unnamed.PreferenceStore;
import unnamed.SessionStore;
import unnamed.ToastRunnable;
import unnamed.UpdateChecker;

public class ReadMasterManifestService extends IntentService {

    /**
     * Created when the service is constructed, on the main thread, so it binds to the main looper.
     * That lets toasts posted from onHandleIntent's worker thread appear.
     */
    public Handler handler = new Handler();

    public ReadMasterManifestService() {
        super(ReadMasterManifestService.class.getName());
    }

    public JSONObject readMasterManifest(){

        JSONObject jsonObject=null;

        try {


            JSONObject manifestRequest=new JSONObject();
            manifestRequest.put("VERSION", "1.66");
            manifestRequest.put("PACKAGE_NAME", "com.example.animeapp");

            String manifestRequestEncoded=JsonEncoder.encode(manifestRequest);

            // An empty stored URL skips the loop, so no request is made and the "please connect"
            // toast is shown.
            String axbitsURL = PreferenceStore.getString(this,"axbits_url");

            boolean flag=false;

            while (!flag && axbitsURL.length()>0){
                try {
                    Context context=AppContext.getContext();
                    // The locale's country code and display name are stored on each attempt,
                    // before the post.
                    SessionStore.getInstance().setCountryCode(context.getResources().getConfiguration().locale.getCountry());
                    SessionStore.getInstance().setCountryName(context.getResources().getConfiguration().locale.getDisplayCountry());

                    jsonObject=ApiClient.post(axbitsURL + manifestRequestEncoded);
                    flag=true;
                }
                catch (Exception e){
                    // There is no attempt limit. With a non-empty URL, the loop ends only when a
                    // post returns or the sleep is interrupted.
                    handler.post(new ToastRunnable(this,"Unable to connect to server, Trying again in 5 seconds.."));
                    Thread.sleep(5000);
                    e.printStackTrace();
                }
            }

            // flag is false here only when the URL was empty, because an interrupt jumps past this
            // check to the outer catch.
            if(!flag){
                handler.post(new ToastRunnable(this,"Unable to connect to server, Please connect to server and reopen the app"));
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

        JSONObject jsonObject=readMasterManifest();

        if(jsonObject!=null && jsonObject.has(ApiKeys.statusKey)){

            try{
                String status=jsonObject.getString(ApiKeys.statusKey);

                if(status.equalsIgnoreCase(ActionTypes.SUCCESS)){

                    JSONObject data=jsonObject.getJSONObject(ApiKeys.dataKey);

                    // URLs are saved before the update check, which reads masterManifestUrl back
                    // from ApiUrls.
                    ApiUrls.saveUrls(data);

                    UpdateChecker updateChecker = new UpdateChecker();

                    // When the update check fails, MainActivity.updateHandler is messaged and the maintenance
                    // status is not read.
                    if(!updateChecker.check(AppContext.getContext(), ApiUrls.masterManifestUrl())){

                        MainActivity.updateHandler.obtainMessage().sendToTarget();
                        return;
                    }

                    // Statuses 1, 3 and 4 set serverBlocked. Status 3 also opens the main screen
                    // and returns without messaging MainActivity.manifestReadHandler. Any other value leaves
                    // serverBlocked unchanged.
                    switch (ApiUrls.getMaintenanceStatus()){

                        case 0 : SocialState.serverBlocked = false;
                            break;
                        case 1 : SocialState.serverBlocked = true;
                            break;
                        case 2 : SocialState.serverBlocked = false;
                            break;
                        case 3 : SocialState.serverBlocked = true;
                            Navigation.openMainScreen(AppContext.getContext());
                            return;
                        case 4: SocialState.serverBlocked = true;
                            break;
                    }

                    // Reached for statuses 0, 1, 2 and 4, and for any value the switch does not
                    // list.
                    MainActivity.manifestReadHandler.obtainMessage().sendToTarget();
                }
                else if(status.equalsIgnoreCase(ActionTypes.FAILURE)){
                }

            }catch (Exception e){e.printStackTrace();}

        }
    }
}

/*
 * Publishes a new post from the SUMMARY and ATTACHMENT_ID extras and reports the outcome to the
 * RESULT_RECEIVER extra. createPost trims the summary, wraps it in a SUMMARY JSON object, then
 * encrypts, compresses and Base64-encodes that text. It posts the result together with the
 * attachment id and the device location. Unlike the other request services here, it makes a single
 * attempt. A SUCCESS reply sends its data as a JSON string under "result" with code 1100. Anything
 * else sends 666 with an empty bundle.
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
import unnamed.Base64Encoder;
import unnamed.Compressor;
import unnamed.DeviceInfo;
import unnamed.JsonEncoder;
import unnamed.StringCipher;

public class NewPostService extends IntentService {

    public NewPostService() {
        super(NewPostService.class.getName());
    }

    public JSONObject createPost(String summary, String attachmentID){

        JSONObject postJson=null,jsonObject=null;

        try {
            // A null SUMMARY extra throws here, so nothing is posted and null is returned.
            summary = summary.trim();
            JSONObject summaryJson = new JSONObject();
            summaryJson.put("SUMMARY", summary);
            // The steps run cipher, then compress, then Base64. Reading the value back takes
            // Base64 decoding, decompression and decryption, in that order.
            summary=StringCipher.encrypt(summaryJson.toString());
            summary=Compressor.compress(summary);
            summary= Base64Encoder.encode(summary);

            JSONArray locationJson = new JSONArray();
            // LOCATION is a one-element array holding whatever getLocation returns.
            locationJson.put(DeviceInfo.getInstance().getLocation());

            postJson = new JSONObject();
            postJson.put("SUMMARY", summary);
            postJson.put("ATTACHMENT_ID", attachmentID);
            postJson.put("LOCATION", locationJson);
            String postRequest = JsonEncoder.encode(postJson);


            try {
                // A failed post is only logged. jsonObject stays null and the caller reports 666.
                jsonObject = ApiClient.post(ApiUrls.newPostUrl() + postRequest);
            } catch (Exception e) {
                e.printStackTrace();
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

        String summary=intent.getExtras().getString("SUMMARY"), attachmentId=intent.getExtras().getString("ATTACHMENT_ID");
        Bundle bundle = new Bundle();
        int resultCode;
        ResultReceiver resultReceiver = intent.getParcelableExtra("RESULT_RECEIVER");

        JSONObject jsonObject = createPost(summary, attachmentId);

        resultCode=666;

        if(jsonObject!=null && jsonObject.has(ApiKeys.statusKey)){

            try{
                String status=jsonObject.getString(ApiKeys.statusKey);

                if(status.equalsIgnoreCase(ActionTypes.SUCCESS)) {

                    JSONObject data=jsonObject.getJSONObject(ApiKeys.dataKey);

                    bundle.putSerializable("result", data.toString());

                    resultCode=1100;
                }
                else if(status.equalsIgnoreCase(ActionTypes.FAILURE)){

                }

            }catch (Exception e){}

        }
        resultReceiver.send(resultCode, bundle);

    }


}

/*
 * Obtains an attachment id for a local file before upload. onHandleIntent reads the filePath
 * extra, asks FileHelper for the file's MD5, size and document type, and passes them to
 * requestAttachmentId. That method retries until a reply arrives or the upload stops running. The
 * result goes back through the resultReceiver extra. On SUCCESS, the data object, with FILE_PATH
 * and FILE_SIZE added, is sent as a JSON string under "result" with code 1100. Other outcomes send
 * 666 with an empty bundle.
 */
package com.evrozo.app.axbits.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import org.json.JSONObject;

import unnamed.ActionTypes;
import unnamed.ApiClient;
import unnamed.ApiKeys;
import unnamed.ApiUrls;
import unnamed.SocialState;
import unnamed.FileHelper;
import unnamed.FileInfo;
import unnamed.JsonEncoder;

public class GetNewAttachmentID extends IntentService {

    public GetNewAttachmentID() {
        super(GetNewAttachmentID.class.getName());
    }

    /**
     * Retries every 5 seconds with no limit, for as long as SocialState.isRunning(filePath) holds.
     * filePath is used only for that check and is not sent.
     */
    public JSONObject requestAttachmentId(String filePath, String md5, String size, String documentType){

        JSONObject jsonObject =null;

        try {
            JSONObject attachmentIDJson=new JSONObject();

            attachmentIDJson.put("MD5", md5);
            attachmentIDJson.put("SIZE", size);
            attachmentIDJson.put("DOCUMENT_TYPE", documentType);

            String attachmentIDRequest= JsonEncoder.encode(attachmentIDJson);
            boolean flag=false;

            while (!flag){

                // a cancelled upload leaves the retry loop
                if(!SocialState.isRunning(filePath)) throw new Exception("CANCELLED");

                try {
                    jsonObject = ApiClient.post(ApiUrls.attachmentUrl() + attachmentIDRequest);
                    flag=true;
                }
                catch (Exception e){
                    e.printStackTrace();
                    // An interrupt during this sleep escapes to the outer catch, so null is
                    // returned.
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

        String filePath=intent.getExtras().getString("filePath");
        Bundle bundle = new Bundle();
        int resultCode;
        ResultReceiver resultReceiver = intent.getParcelableExtra("resultReceiver");

        FileInfo fileInfo=null;

        try {
            // A file that cannot be read leaves fileInfo null, which skips the request entirely.
            fileInfo = FileHelper.getFileInfo(filePath);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if(fileInfo!=null) {

            JSONObject jsonObject = requestAttachmentId(filePath,
                    fileInfo.getMd5(),
                    fileInfo.getSize(),
                    fileInfo.getDocumentType());

            // Preset to 666 so that any path missing the success branch reports failure, including
            // an exception in the JSON handling.
            resultCode=666;

            if(jsonObject!=null && jsonObject.has(ApiKeys.statusKey)){

                try{
                    String status=jsonObject.getString(ApiKeys.statusKey);

                    if(status.equalsIgnoreCase(ActionTypes.SUCCESS)){

                        JSONObject data=jsonObject.getJSONObject(ApiKeys.dataKey);

                        // Adds the local path and size to the server's data, so the receiver gets
                        // them together with the returned id fields.
                        data.put("FILE_PATH", filePath);
                        data.put("FILE_SIZE", fileInfo.getSize());

                        bundle.putSerializable("result",data.toString());
                        resultCode=1100;

                    }
                    else if(status.equalsIgnoreCase(ActionTypes.FAILURE)){

                    }

                }catch (Exception e){}
            }
        }
        else {
            resultCode = 666;
        }

        // The "resultReceiver" extra must be present, or this send throws.
        resultReceiver.send(resultCode, bundle);

    }
}

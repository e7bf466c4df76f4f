package com.evrozo.app.axbits.imps;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

/**
 * Hands the social services' results to a screen: code 1100 goes to onSuccess with the bundle's
 * "result" (a JSON string, or null when the service sends none), any other code to onError.
 */
public class CommonResultReceiver extends ResultReceiver {
    public interface ResultCallback {
        void onSuccess(Object result);

        void onError(Exception exception);
    }

    public ResultCallback callback;

    public CommonResultReceiver(Handler handler) {
        super(handler);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (callback == null) return;
        if (resultCode == 1100) {
            callback.onSuccess(resultData == null ? null : resultData.getSerializable("result"));
        } else {
            callback.onError(new Exception("Service result " + resultCode));
        }
    }
}

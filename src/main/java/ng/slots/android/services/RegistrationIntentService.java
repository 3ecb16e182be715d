/*
 * Gets an instance-ID token for SENDER_ID with scope "GCM" and posts it as "token" through
 * PushApi. The work runs in onHandleIntent, which an IntentService calls on its own worker thread.
 * The server's answer is only logged: no retry is made and nothing is stored.
 */
package ng.slots.android.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonElement;

import java.util.HashMap;

import ng.slots.android.SlotsApplication;
import ng.slots.android.utils.AppLog;
import ng.slots.android.webservices.PushApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Gets this device's push token and registers it with the store's push endpoint.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public RegistrationIntentService() {
        // The name given to super also names the service's worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getToken does network work and blocks until it returns. Running it on the worker thread
        // keeps it off the main thread.
        String token = InstanceID.getInstance(this).getToken(SENDER_ID, "GCM");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        // The callback only logs. A failed registration is written to the log under TAG and is not
        // retried here.
        SlotsApplication.getWebServiceInstance(PushApi.class).register(params, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                AppLog.d(TAG, "Push token registered");
            }

            @Override
            public void failure(RetrofitError error) {
                AppLog.e(TAG, error.getMessage());
            }
        });
    }
}

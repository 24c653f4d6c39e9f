/*
 * Handles a refreshed Firebase instance ID token by saving it locally and reporting it to the
 * server. onTokenRefresh stores the token in SettingsPreferences, sets a flag in the default
 * shared preferences and queues PostRefreshToken on the application executor. That task takes the
 * email from the in-memory user or, if that has none, from AuthPreferences. It then sends a
 * blocking refreshToken request with the device id and the token. Failures are only logged: the
 * error body is parsed as an ErrorResponse to get its title, falling back to the raw body text.
 */
package com.selnovo.gcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selnovo.HCApplication;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.net.responses.BaseResponse;
import com.selnovo.models.net.responses.ErrorResponse;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.preferences.SettingsPreferences;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Service, that get information about all changes with GCM token.
 */
public class GcmInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final String TAG = "GcmInstanceIDListenerSe";

    /**
     * Written in onTokenRefresh and read later by PostRefreshToken on the executor thread.
     */
    String token;

    @Override
    public void onTokenRefresh() {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences (this);
        // Get updated InstanceID token.
        token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        new SettingsPreferences(getApplicationContext()).setGCMToken(token);
        sharedPreferences.edit().putBoolean ("SENT_TOKEN_TO_SERVER", true).apply();

        // The request runs on the executor because execute below blocks the calling thread.
        HCApplication.addTaskToExecutor (new PostRefreshToken());
    }

    /**
     * Sends a request to the server with the new GCM token.
     */
    private class PostRefreshToken implements Runnable {

        @Override
        public void run() {

            AuthPreferences authPreferences = new AuthPreferences(getApplicationContext()) ;

            String email = "";

            // A null email on the current user falls back to the stored email; getUser itself must
            // not return null.
            if(AppSingleton.getInstance().getUser().getEmail() == null){
                email = authPreferences.getUserEmail();
            }
            else
            {
                email = AppSingleton.getInstance().getUser().getEmail();
            }

            Call<BaseResponse> deviceRegistration = new NetworkManager()
                    .refreshToken ("APP_ID_PLACEHOLDER",
                            email,
                            CommonUtils.deviceId (getApplicationContext()),
                            token);

            try {
                // execute sends the request synchronously on this worker thread; transport
                // failures surface as IOException.
                Response<BaseResponse> baseResponse = deviceRegistration.execute ();
                if (baseResponse.isSuccessful()) {
                    Log.e (TAG, "onClick: Success");
                } else {
                    // The raw body is kept as the message in case it is not valid JSON or has no
                    // error title.
                    String error = baseResponse.errorBody().string();
                    try {
                        ErrorResponse errorResponse = new Gson().fromJson (error, ErrorResponse.class);
                        if (errorResponse != null && errorResponse.getError() != null) {
                            error = errorResponse.getError().getTitle();
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    Log.e (TAG, "onClick: " + error);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

package com.selnovo.managers.net;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selnovo.models.net.Profile;
import com.selnovo.models.net.UberEstTime;
import com.selnovo.models.net.responses.AccessEventResponse;
import com.selnovo.models.net.responses.AuthResponse;
import com.selnovo.models.net.responses.BaseResponse;
import com.selnovo.models.net.responses.ImageResponse;
import com.selnovo.models.net.responses.ProfileResponse;
import com.selnovo.models.net.responses.SessionResponse;
import com.selnovo.models.net.responses.VimeoVideo;
import com.selnovo.net.api.SelnoVoApiInterface;
import com.selnovo.net.api.UberApiInterface;
import com.selnovo.net.clients.ApiClient;
import com.selnovo.net.constants.RestAPIConstants;
import com.selnovo.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST calls of the app from plain arguments. Every method returns the Retrofit call
 * unstarted; the caller runs it with execute() on a worker thread or with enqueue().
 * <p>
 * Form maps never hold null values (Retrofit rejects them), so a null argument is left out of the
 * request. Single form fields given as null are left out by Retrofit itself.
 */
public class NetworkManager {

    /**
     * Id of this app on the server, the same id the app's Firebase node is named after.
     */
    private static final String APP_ID = "X97KD1NJGR";
    private static final String DEVICE_TYPE_ANDROID = "android";
    /**
     * Path of the loyalty task notification, fcm/attendee-action.
     */
    private static final String LOYALTY_ACTION_PATH = "attendee-action";

    /**
     * Base URL of the Uber API, a system property so that a local server can stand in for it.
     */
    private static final String UBER_API_URL_PROPERTY = "uber.api.url";
    private static final String UBER_API_URL_DEFAULT = "https://api.uber.com/";
    private static final String UBER_SERVER_TOKEN = "Token YOUR_UBER_SERVER_TOKEN";

    private static UberApiInterface uberApi;

    private final SelnoVoApiInterface api;

    public NetworkManager() {
        api = ApiClient.getApi();
    }

    // ---------------------------------------------------------------------------------------
    // User, profile and session
    // ---------------------------------------------------------------------------------------

    public Call<AuthResponse> checkAuth(String appId, String email) {
        return api.checkAuth(appId, email);
    }

    /**
     * Creates a user from the email alone (the first step of a new registration).
     */
    public Call<ProfileResponse> postProfile(Context context, String email, String fcmToken) {
        Map<String, Object> params = new HashMap<>();
        put(params, RestAPIConstants.APP_ID, APP_ID);
        put(params, RestAPIConstants.EMAIL, email);
        put(params, RestAPIConstants.PUSH_TOKEN, fcmToken);
        putDevice(params, context);
        return api.postProfile(params);
    }

    /**
     * Creates a user with all profile details. icon and iconSmall are the URLs of an image
     * uploaded before with postImage.
     */
    public Call<ProfileResponse> postProfile(Context context, String email, String fullName, String company,
                                             String description, String mobileNumber, String website,
                                             String icon, String iconSmall, String fcmToken) {
        Map<String, Object> params = new HashMap<>();
        put(params, RestAPIConstants.APP_ID, APP_ID);
        put(params, RestAPIConstants.EMAIL, email);
        put(params, RestAPIConstants.FULL_NAME, fullName);
        put(params, RestAPIConstants.COMPANY, company);
        put(params, RestAPIConstants.DESCRIPTION, description);
        put(params, RestAPIConstants.MOBILE_NUMBER, mobileNumber);
        put(params, RestAPIConstants.WEBSITE, website);
        put(params, RestAPIConstants.ICON, icon);
        put(params, RestAPIConstants.ICON_SMALL, iconSmall);
        put(params, RestAPIConstants.PUSH_TOKEN, fcmToken);
        putDevice(params, context);
        return api.postNewProfile(params);
    }

    /**
     * Sends the profile's details to mobile/user/{user_id}. The profile must have a user id.
     */
    public Call<ProfileResponse> patchProfile(Context context, Profile profile, String fcmToken) {
        Map<String, Object> params = new HashMap<>();
        put(params, RestAPIConstants.APP_ID, APP_ID);
        put(params, RestAPIConstants.EMAIL, profile.getEmail());
        put(params, RestAPIConstants.FULL_NAME, profile.getFullName());
        put(params, RestAPIConstants.COMPANY, profile.getCompany());
        put(params, RestAPIConstants.DESCRIPTION, profile.getDescription());
        put(params, RestAPIConstants.MOBILE_NUMBER, profile.getPhone());
        put(params, RestAPIConstants.WEBSITE, profile.getWebsite());
        put(params, RestAPIConstants.ICON, profile.getIcon());
        put(params, RestAPIConstants.ICON_SMALL, profile.getSmallIcon());
        put(params, RestAPIConstants.PUSH_TOKEN, fcmToken);
        putDevice(params, context);
        return api.patchProfile(profile.getUserId(), params);
    }

    /**
     * Confirms the PIN sent by email for the user.
     */
    public Call<ProfileResponse> patchProfileOtp(Context context, String userId, String otp) {
        Map<String, Object> params = new HashMap<>();
        put(params, RestAPIConstants.APP_ID, APP_ID);
        put(params, RestAPIConstants.OTP, otp);
        putDevice(params, context);
        return api.patchProfile(userId, params);
    }

    /**
     * Signs in with email and PIN and opens a session for this device.
     */
    public Call<SessionResponse> postSessionV2(String appId, String email, String password, String deviceId,
                                               String appVersion, String fcmToken) {
        HashMap<String, Object> params = new HashMap<>();
        put(params, RestAPIConstants.APP_ID, appId);
        put(params, RestAPIConstants.EMAIL, email);
        put(params, RestAPIConstants.PASSWORD, password);
        put(params, RestAPIConstants.SESSION_DEVICE_ID, deviceId);
        put(params, RestAPIConstants.SESSION_DEVICE_TYPE, DEVICE_TYPE_ANDROID);
        put(params, RestAPIConstants.SESSION_APP_VERSION, appVersion);
        put(params, RestAPIConstants.SESSION_PUSH_TOKEN, fcmToken);
        return api.postSessionV2(params);
    }

    public Call<BaseResponse> postResendPin(String userId) {
        return api.postResendPin(userId, APP_ID);
    }

    /**
     * Registers the device's new push token for the user with this email.
     */
    public Call<BaseResponse> refreshToken(String appId, String email, String deviceId, String fcmToken) {
        HashMap<String, Object> params = new HashMap<>();
        put(params, RestAPIConstants.APP_ID, appId);
        put(params, RestAPIConstants.EMAIL, email);
        put(params, RestAPIConstants.DEVICE_ID, deviceId);
        put(params, RestAPIConstants.DEVICE_TYPE, DEVICE_TYPE_ANDROID);
        put(params, RestAPIConstants.PUSH_TOKEN, fcmToken);
        return api.sendRefershToken(params);
    }

    public Call<ImageResponse> postImage(String image, String type) {
        return api.postImage(image, type);
    }

    public Call<BaseResponse> postFanOut(String userId, String appId) {
        return api.postFanOut(userId, appId);
    }

    public Call<BaseResponse> postContactMe(String token) {
        return api.postContactMe(token);
    }

    // ---------------------------------------------------------------------------------------
    // Event access
    // ---------------------------------------------------------------------------------------

    /**
     * Asks for access to an event. password is the event's access code and may be null for an
     * open event.
     */
    public Call<AccessEventResponse> postAccess(String accessToken, String eventId, String password) {
        Map<String, Object> params = new HashMap<>();
        put(params, RestAPIConstants.APP_ID, APP_ID);
        put(params, RestAPIConstants.TOKEN, accessToken);
        put(params, RestAPIConstants.EVENT_ID, eventId);
        put(params, RestAPIConstants.PASSWORD, password);
        return api.postAccessEvent(params);
    }

    /**
     * Asks for access to an event that needs no access code, such as the demo event.
     */
    public Call<AccessEventResponse> postEventAccess(String accessToken, String eventId) {
        return postAccess(accessToken, eventId, null);
    }

    /**
     * Checks the event's security password. A body status of "200" means it matched.
     */
    public Call<BaseResponse> checkEventSec(String accessToken, String eventId, String password) {
        Map<String, Object> params = new HashMap<>();
        put(params, RestAPIConstants.APP_ID, APP_ID);
        put(params, RestAPIConstants.TOKEN, accessToken);
        put(params, RestAPIConstants.EVENT_ID, eventId);
        put(params, RestAPIConstants.PASSWORD, password);
        return api.checkEventSec(params);
    }

    /**
     * Asks the server to email the event password to the user.
     */
    public Call<BaseResponse> requestEventPassword(String userId, String eventId) {
        return api.requestEventPassword(userId, eventId, APP_ID);
    }

    // ---------------------------------------------------------------------------------------
    // Push subscriptions and notifications
    // ---------------------------------------------------------------------------------------

    public Call<BaseResponse> eventSubscribeAll(String eventId, String userId, String fcmToken, String deviceId) {
        return api.eventSubscribeAll(APP_ID, eventId, userId, fcmToken, deviceId);
    }

    public Call<BaseResponse> eventUnsubscribeAll(String eventId, String userId) {
        return api.eventUnsubscribeAll(APP_ID, eventId, userId);
    }

    public Call<BaseResponse> sessionSubscribeAll(String eventId, String sessionId, String userId) {
        return api.sessionSubscribeAll(APP_ID, eventId, sessionId, userId);
    }

    public Call<BaseResponse> sessionUnsubscribeAll(String eventId, String sessionId, String userId) {
        return api.sessionUnsubscribeAll(APP_ID, eventId, sessionId, userId);
    }

    /**
     * Unsubscribes this device's current push token from all notifications of the app.
     */
    public Call<BaseResponse> userUnsubscribe() {
        return api.userUnsubscribe(APP_ID, FirebaseInstanceId.getInstance().getToken());
    }

    public Call<BaseResponse> eventFeedMessage(String eventId, String postId) {
        return api.eventFeedMessage(APP_ID, eventId, postId);
    }

    public Call<BaseResponse> eventFeedMessageComment(String eventId, String postId, String commentId) {
        return api.eventFeedMessageComment(APP_ID, eventId, postId, commentId);
    }

    public Call<BaseResponse> eventFeedMessageLike(String eventId, String postId, String userId) {
        return api.eventFeedMessageLike(APP_ID, eventId, postId, userId);
    }

    public Call<BaseResponse> notificationMention(String eventId, String postId, String mentionedUserId, String userId) {
        return api.notificationMention(APP_ID, eventId, postId, mentionedUserId, userId);
    }

    public Call<BaseResponse> notificationContactSwapRequested(String eventId, String fromUserId, String toUserId) {
        return api.contactSwapRequested(APP_ID, eventId, fromUserId, toUserId);
    }

    public Call<BaseResponse> notificationContactSwapApproved(String eventId, String fromUserId, String toUserId) {
        return api.contactSwapApproved(APP_ID, eventId, fromUserId, toUserId);
    }

    public Call<BaseResponse> NotificationP2P(String eventId, String roomId, String messageId) {
        return api.NotificationP2P(APP_ID, eventId, roomId, messageId);
    }

    /**
     * Reports a loyalty task the user did. taskCode names the task (such as "qr_code" or
     * "create_profile"); value is the scanned QR code id, empty for other tasks.
     */
    public Call<BaseResponse> loyaltyNotification(String eventId, String taskCode, String userId, String value) {
        return api.loyaltyNotification(LOYALTY_ACTION_PATH, APP_ID, eventId, userId, taskCode, value);
    }

    public Call<Object> getTask(String eventId, String attendeeId) {
        return api.getTask(eventId, attendeeId);
    }

    // ---------------------------------------------------------------------------------------
    // Outside services
    // ---------------------------------------------------------------------------------------

    /**
     * url is the full oEmbed address of the video.
     */
    public Call<VimeoVideo> getVimeoData(String url) {
        return api.getVimeoData(url);
    }

    /**
     * Pick-up time estimates of Uber's products near the position.
     */
    public Call<UberEstTime> getEstimatesTime(double latitude, double longitude) {
        return getUberApi().getEstimatesTime(UBER_SERVER_TOKEN, latitude, longitude);
    }

    /**
     * Built on first use, the same way ApiClient builds the app's own client.
     */
    private static synchronized UberApiInterface getUberApi() {
        if (uberApi == null) {
            Gson gson = (new GsonBuilder()).setLenient().create();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty(UBER_API_URL_PROPERTY, UBER_API_URL_DEFAULT))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();
            uberApi = retrofit.create(UberApiInterface.class);
        }
        return uberApi;
    }

    // ---------------------------------------------------------------------------------------

    private static void put(Map<String, Object> params, String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    private static void putDevice(Map<String, Object> params, Context context) {
        put(params, RestAPIConstants.DEVICE_ID, CommonUtils.deviceId(context));
        put(params, RestAPIConstants.DEVICE_TYPE, DEVICE_TYPE_ANDROID);
        put(params, RestAPIConstants.APP_VERSION, CommonUtils.appVersion());
    }
}

/*
 * Declares the backend's HTTP calls for Retrofit, which generates the implementation from the
 * annotations; ApiClient builds it against a configured base URL with a Gson converter. Most
 * methods send form-encoded POST bodies whose keys come from RestAPIConstants or inline literals,
 * and each returns a Call that does nothing until executed or enqueued. Paths are relative and
 * resolve under the base URL, except in getVimeoData, which takes a whole URL. Sessions, profiles
 * and events go to mobile/ paths, while push-notification triggers and topic subscriptions go to
 * fcm/ paths.
 */
package com.selnovo.net.api;

import com.selnovo.models.net.responses.AccessEventResponse;
import com.selnovo.models.net.responses.AuthResponse;
import com.selnovo.models.net.responses.BaseResponse;
import com.selnovo.models.net.responses.ImageResponse;
import com.selnovo.models.net.responses.ProfileResponse;
import com.selnovo.models.net.responses.SessionResponse;
import com.selnovo.models.net.responses.VimeoVideo;
import com.selnovo.net.constants.RestAPIConstants;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit interface for the SelnoVo API.
 * <p>
 * {@link #postSession(String, String, String, String, String, String, String)}
 * starts a session
 * {@link #checkAuth(String, String)} checks a user by email
 * {@link #postAccessEvent(Map)} requests access to an event
 * {@link #postProfile(Map)} creates a profile
 * {@link #patchProfile(String, Map)} updates a profile
 * {@link #postImage(String, String)} uploads an image
 * {@link #requestEventPassword(String, String, String)} requests an event password
 */
public interface SelnoVoApiInterface {

    @FormUrlEncoded
    @POST(RestAPIConstants.API_USER_SESSION_POST_PATH)
    Call<SessionResponse> postSession(
            @Field(RestAPIConstants.APP_ID) String appID,
            @Field(RestAPIConstants.EMAIL) String email,
            @Field(RestAPIConstants.PASSWORD) String password,
            @Field(RestAPIConstants.DEVICE_ID) String deviceId,
            @Field(RestAPIConstants.APP_VERSION) String appVersion,
            @Field(RestAPIConstants.DEVICE_TYPE) String devType);

    /**
     * Posts caller-built keys to mobile/session; Retrofit rejects a null map, or a null key or
     * value inside it.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.API_USER_SESSION_POST_PATH_V2)
    Call<SessionResponse> postSessionV2(@FieldMap HashMap<String, Object> params);

    /**
     * Overload of the six-argument postSession that adds fcm_token and targets mobile/session
     * instead of mobile/v1.0/session.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.API_USER_SESSION_POST_PATH_V2)
    Call<SessionResponse> postSession(
            @Field(RestAPIConstants.APP_ID) String appID,
            @Field(RestAPIConstants.EMAIL) String email,
            @Field(RestAPIConstants.PASSWORD) String password,
            @Field(RestAPIConstants.DEVICE_ID) String deviceId,
            @Field(RestAPIConstants.APP_VERSION) String appVersion,
            @Field(RestAPIConstants.DEVICE_TYPE) String devType,
            @Field(RestAPIConstants.PUSH_TOKEN) String fcmToken);

    /**
     * Map-based overload on mobile/v1.0/session; keys are sent exactly as given, so bracketed
     * names like session[device_id] must already be in the map.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.API_USER_SESSION_POST_PATH)
    Call<SessionResponse> postSession(@FieldMap HashMap<String, Object> options);

    /**
     * GET mobile/user with app_id and email as query parameters; a null argument drops that
     * parameter from the URL.
     */
    @GET(RestAPIConstants.API_USER_PATH)
    Call<AuthResponse> checkAuth(
            @Query(RestAPIConstants.APP_ID) String appID,
            @Query(RestAPIConstants.EMAIL) String email);

    /**
     * POST mobile/user/access-event; each map entry becomes one form field, with its value
     * converted to a string.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.API_USER_ACCESS_EVENT_POST_PATH)
    Call<AccessEventResponse> postAccessEvent(@FieldMap Map<String, Object> params);

    /**
     * Fills {user_id} in mobile/user/{user_id} from uid, so uid "42" gives mobile/user/42; a null
     * uid makes Retrofit throw instead of sending.
     */
    @FormUrlEncoded
    @PATCH(RestAPIConstants.API_USER_PROFILE_PATCH_PATH)
    Call<ProfileResponse> patchProfile(@Path(RestAPIConstants.USER_ID) String uid,
                                       @FieldMap Map<String, Object> params);

    /**
     * Posts to mobile/create_user, a different path from postProfile, which posts to mobile/user.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.API_USER_PATH_POST)
    Call<ProfileResponse> postNewProfile(@FieldMap Map<String, Object> params);

    /**
     * Sends the image as a plain string form field alongside its type, to mobile/image, rather
     * than as a multipart part.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.API_USER_IMAGE_POST_PATH)
    Call<ImageResponse> postImage(
            @Field(RestAPIConstants.IMAGE) String image,
            @Field(RestAPIConstants.TYPE) String type);

    /**
     * An absolute url replaces the base URL for this call, a relative one resolves against it, and
     * Gson parses the body into VimeoVideo.
     */
    @GET
    Call<VimeoVideo> getVimeoData(@Url String url);

    /**
     * POST mobile/event-password with the user, event and app ids as form fields.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.EVENT_PASSWORD_API)
    Call<BaseResponse> requestEventPassword(
            @Field(RestAPIConstants.USER_ID) String uid,
            @Field(RestAPIConstants.EVENT_ID) String eventID,
            @Field(RestAPIConstants.APP_ID) String appID);

    /**
     * Posts to mobile/user, the same path that checkAuth reads with GET; only the HTTP method
     * separates the two.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.API_USER_PATH_POST_V3)
    Call<ProfileResponse> postProfile(@FieldMap Map<String, Object> params);

    /**
     * POST mobile/event_security with caller-supplied fields.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.EVENT_SEC_API)
    Call<BaseResponse> checkEventSec(@FieldMap Map<String, Object> params);

    /**
     * Posts to mobile/user/{user_id}/reset-pin, with uid filling the placeholder and app_id sent
     * in the body.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.API_RESEND_PIN)
    Call<BaseResponse> postResendPin(@Path(RestAPIConstants.USER_ID) String uid,
                                     @Field(RestAPIConstants.APP_ID) String appID);

    /**
     * POST mobile/user/contact with a single token field.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.CONTACT_ME)
    Call<BaseResponse> postContactMe(@Field(RestAPIConstants.TOKEN) String token);

    /**
     * Same shape as postResendPin, but the path ends in reset-password.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.API_RESET_PASSWORD)
    Call<BaseResponse> postResetPassword(@Path(RestAPIConstants.USER_ID) String uid,
                                         @Field(RestAPIConstants.APP_ID) String appID);

    /**
     * POST mobile/token/refresh; the map's entries make up the whole body.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.API_REFERSH_TOKEN)
    Call<BaseResponse> sendRefershToken(@FieldMap HashMap<String, Object> params);

    /**
     * POST mobile/fanout; the literal keys user_id and app_id equal RestAPIConstants.USER_ID and
     * APP_ID.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.FANOUT_USER)
    Call<BaseResponse> postFanOut(@Field("user_id") String uid, @Field("app_id") String appId);

    /**
     * Path and keys are literals here, so changing RestAPIConstants does not affect this call.
     */
    @FormUrlEncoded
    @POST("fcm/notification-feed-message")
    Call<BaseResponse>eventFeedMessage(@Field("app_id")String appId,
                                      @Field("event_id") String eventId,
                                      @Field("feed_message_id") String feedMessageId);


    /**
     * Like eventFeedMessage, plus the comment id under feed_comment_id.
     */
    @FormUrlEncoded
    @POST("fcm/notification-feed-message-comment")
    Call<BaseResponse>eventFeedMessageComment(@Field("app_id")String appId,
                                      @Field("event_id") String eventId,
                                      @Field("feed_message_id") String feedMessageId,
                                      @Field("feed_comment_id")String commentId);

    /**
     * Like eventFeedMessage, plus a user_id field.
     */
    @FormUrlEncoded
    @POST("fcm/notification-feed-message-like")
    Call<BaseResponse>eventFeedMessageLike(@Field("app_id")String appId,
                                              @Field("event_id") String eventId,
                                              @Field("feed_message_id") String feedMessageId,
                                           @Field("user_id")String userId);



    /**
     * The path is an inline literal, while contactSwapApproved takes the same four fields but
     * reads its path from CONTACT_APPROVED_API.
     */
    @FormUrlEncoded
    @POST("fcm/notification-contact-swap-requested")
    Call<BaseResponse>contactSwapRequested(@Field("app_id")String appId,
                                           @Field("event_id") String eventId,
                                           @Field("from_user_id") String fromUserId,
                                           @Field("to_user_id")String toUserId);

    /**
     * The path resolves to fcm/notification-contact-swap-approved.
     */
    @FormUrlEncoded
    @POST(RestAPIConstants.CONTACT_APPROVED_API)
    Call<BaseResponse>contactSwapApproved(@Field("app_id")String appId,
                                           @Field("event_id") String eventId,
                                           @Field("from_user_id") String fromUserId,
                                           @Field("to_user_id")String toUserId);

    /**
     * POST fcm/notification-p2p-message with room_id and message_id besides the app and event ids.
     */
    @FormUrlEncoded
    @POST("fcm/notification-p2p-message")
    Call<BaseResponse>NotificationP2P(@Field("app_id")String appId,
                                      @Field("event_id") String eventId,
                                      @Field("room_id") String roomId,
                                      @Field("message_id") String messageId);

    /**
     * Sends both mentioned_user_id and user_id, so two user ids travel with the feed message id.
     */
    @FormUrlEncoded
    @POST("fcm/notification-mention")
    Call<BaseResponse>notificationMention(@Field("app_id")String appId,
                                      @Field("event_id") String eventId,
                                      @Field("feed_message_id") String feedMessageId,
                                      @Field("mentioned_user_id") String mentionedUserId,
                                      @Field("user_id") String userId);

    /**
     * Carries fcm_token and device_id along with the ids, whereas eventUnsubscribeAll takes only
     * the app, event and user ids.
     */
    @FormUrlEncoded
    @POST("fcm/event-subscribe-all")
    Call<BaseResponse>eventSubscribeAll(@Field("app_id") String appId,
                                        @Field("event_id") String eventId,
                                        @Field("user_id") String userId,
                                        @Field("fcm_token") String fcmToken,
                                        @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("fcm/event-unsubscribe-all")
    Call<BaseResponse>eventUnsubscribeAll(@Field("app_id") String appId,
                                        @Field("event_id") String eventId,
                                        @Field("user_id") String userId);

    /**
     * Keyed only by app_id and fcm_token, with no user or event id.
     */
    @FormUrlEncoded
    @POST("fcm/user-unsubscribe")
    Call<BaseResponse>userUnsubscribe(@Field("app_id") String appId,
                                             @Field("fcm_token") String fcmToken);
    /**
     * Adds session_id to the event-level fields; sessionUnsubscribeAll takes the same four fields.
     */
    @FormUrlEncoded
    @POST("fcm/session-subscribe-all")
    Call<BaseResponse> sessionSubscribeAll(@Field("app_id") String appId,
                                          @Field("event_id") String eventId,
                                          @Field("session_id") String sessionId,
                                          @Field("user_id") String userId);

    @FormUrlEncoded
    @POST("fcm/session-unsubscribe-all")
    Call<BaseResponse> sessionUnsubscribeAll(@Field("app_id") String appId,
                                           @Field("event_id") String eventId,
                                           @Field("session_id") String sessionId,
                                           @Field("user_id") String userId);

    /**
     * actionPath fills the {action} URL segment, while endPoint is sent as the separate form field
     * named action; they share a name but not a value, so actionPath "x" posts to fcm/x whatever
     * endPoint holds.
     */
    @FormUrlEncoded
    @POST("fcm/{action}")
    Call<BaseResponse> loyaltyNotification(@Path("action") String actionPath,
                                           @Field("app_id") String appId,
                                           @Field("event_id") String eventId,
                                           @Field("user_id") String userId,
                                           @Field("action") String endPoint,
                                           @Field("qr_code_id") String scannedQr);

    /**
     * Only eventId and attendeeId vary; the app segment is fixed in the path. With Call<Object>,
     * Gson yields maps, lists, strings, booleans and Double numbers instead of a typed model.
     */
    @GET("mobile/apps/YOUR_APP_ID/events/{eventId}/attendees/{attendeeId}/loyalty/tasks")
    Call<Object> getTask(@Path("eventId") String eventId,
                                @Path("attendeeId") String attendeeId);


}

/*
 * Collects, as public string constants, the URL paths and the form and query key names that
 * SelnoVoApiInterface annotations reference. Simple names come first, and the composed paths at
 * the end concatenate them with API_TYPE "mobile" as the first segment. USER_ID serves as a form
 * key and, wrapped in braces, as the Retrofit path placeholder, so @Path(USER_ID) and the braces
 * in the paths stay matched. Each value is a compile-time constant and is inlined into the classes
 * that use it, so changing one requires those classes to be recompiled.
 */
package com.selnovo.net.constants;

/**
 * Paths and form keys for SelnoVoApiInterface. Values used in Retrofit annotations must be
 * compile-time constants, so paths are built only by concatenating static final Strings.
 */
public class RestAPIConstants {
    public static final String APP_ID = "app_id";
    /**
     * Appears only in the v1.0 session path; the other composed paths have no version segment.
     */
    public static final String API_VERSION = "v1.0";
    public static final String API_TYPE = "mobile";
    public static final String USER_PATH = "user";
    public static final String USER_PATH_V3 = "user_v3";

    public static final String COMPANY = "company";
    public static final String FULL_NAME = "full_name";
    public static final String ICON = "icon";
    public static final String ICON_SMALL = "icon_small";
    public static final String TITLE = "title";
    public static final String CREATE_USER_PATH = "create_user";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";
    public static final String CONTACT_PATH = "contact";
    public static final String OTP = "pin";


    public static final String FANOUT = "fanout";
    public static final String REFRESH = "refresh";


    public static final String NOTIFICATION_FEED_MESSAGE = "fcm/notification_feed_message";
    public static final String NOTIFICATION_FEED_MESSAGE_COMMENT = "fcm/notification_feed_message_comment";
    public static final String NOTIFICATION_FEED_MESSAGE_LIKE = "fcm/notification_feed_message_like";
    public static final String NOTIFICATION_MENTION = "fcm/notification_mention";
    public static final String NOTIFICATION_P2P_MESSAGE = "fcm/notification_p2p-message";
    public static final String RESET_PIN = "reset-pin";
    public static final String RESET_PASSWORD = "reset-password";
    public static final String ACCESS_EVENT = "access-event";
    public static final String IMAGE = "image";
    public static final String EVENT_PASSWORD = "event-password";
    public static final String MOBILE_NUMBER = "mobile_number";
    public static final String USER_ID = "user_id";
    public static final String EVENT_ID = "event_id";
    public static final String EVENT_SEC = "event_security";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_TYPE = "device_type";
    public static final String PUSH_TOKEN = "fcm_token";
    public static final String APP_VERSION = "app_version";

    public static final String TOKEN = "token";

    public static final String SESSION_V3 = "session_v3";
    public static final String SESSION = "session";


    public static final String SESSION_APP_VERSION = "session[app_version]";
    public static final String SESSION_DEVICE_MODEL = "session[device_model]";
    public static final String SESSION_CARRIER = "session[carrier]";
    public static final String SESSION_OS_VERSION = "session[os_version]";
    public static final String SESSION_DEVICE_ID = "session[device_id]";
    public static final String SESSION_DEVICE_TYPE = "session[device_type]";
    public static final String SESSION_PUSH_TOKEN = "session[push_token]";
    public static final String SESSION_NETWORK_TYPE = "session[network_type]";

    public static final String FROM_USER_ID = "from_user_id";
    public static final String TO_USER_ID = "to_user_id";

    public static final String WEBSITE = "website";

    public static final String DESCRIPTION = "description";

    public static final String TYPE = "type";


    public static final String CONTACT_SWAP_REQUESTED_API = "fcm/notification_contact_swap_requested";
    /**
     * Used by contactSwapApproved, which therefore posts to
     * fcm/notification-contact-swap-approved.
     */
    public static final String CONTACT_APPROVED_API = "fcm/notification-contact-swap-approved";

    /**
     * Resolves to mobile/create_user, used by postNewProfile.
     */
    public static final String API_USER_PATH_POST = API_TYPE + "/" + CREATE_USER_PATH;
    /**
     * Despite the V3 suffix, this equals API_USER_PATH, mobile/user; USER_PATH_V3 is not part of
     * it.
     */
    public static final String API_USER_PATH_POST_V3 = API_TYPE + "/" + USER_PATH;
    public static final String API_USER_PATH = API_TYPE + "/" + USER_PATH;
    public static final String API_USER_PROFILE_PATCH_PATH =
            API_TYPE + "/" + USER_PATH + "/{" + USER_ID + "}";
    /**
     * Resolves to mobile/v1.0/session, whereas the V2 constant below resolves to mobile/session.
     */
    public static final String API_USER_SESSION_POST_PATH =
            API_TYPE + "/" + API_VERSION + "/" + SESSION;
    public static final String API_USER_SESSION_POST_PATH_V2 = API_TYPE + "/" + SESSION;
    /**
     * Resolves to mobile/user/access-event.
     */
    public static final String API_USER_ACCESS_EVENT_POST_PATH =
            API_TYPE + "/" + USER_PATH + "/" + ACCESS_EVENT;
    public static final String API_USER_IMAGE_POST_PATH = API_TYPE + "/" + IMAGE;
    public static final String EVENT_PASSWORD_API = API_TYPE + "/" + EVENT_PASSWORD;
    /**
     * Resolves to mobile/event_security, with an underscore, unlike the hyphenated event-password
     * path.
     */
    public static final String EVENT_SEC_API = API_TYPE + "/" + EVENT_SEC;
    /**
     * A uid of "42" gives mobile/user/42/reset-pin, and API_RESET_PASSWORD below gives
     * mobile/user/42/reset-password.
     */
    public static final String API_RESEND_PIN = API_TYPE + "/" + USER_PATH + "/{" + USER_ID + "}/" + RESET_PIN;
    public static final String API_RESET_PASSWORD =
            API_TYPE + "/" + USER_PATH + "/{" + USER_ID + "}/" + RESET_PASSWORD;
    public static final String CONTACT_ME = API_TYPE + "/" + USER_PATH + "/" + CONTACT_PATH;
    /**
     * Resolves to mobile/token/refresh.
     */
    public static final String API_REFERSH_TOKEN = API_TYPE + "/" + TOKEN + "/" + REFRESH;
    /**
     * Resolves to mobile/fanout.
     */
    public static final String FANOUT_USER = API_TYPE + "/" + FANOUT;

}

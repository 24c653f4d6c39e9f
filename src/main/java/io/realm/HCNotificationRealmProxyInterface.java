/*
 * Declares get/set pairs for a notification model's fields: String ids, type, message and level, a
 * primitive boolean isViewed, a primitive long createdAt and a linked User. The two primitive
 * fields cannot hold null, while the String and User accessors take and return object references.
 */
package io.realm;

import com.selnovo.models.db.User;

public interface HCNotificationRealmProxyInterface {
    public String realmGet$notificationId();
    public void realmSet$notificationId(String value);
    public String realmGet$eventId();
    public void realmSet$eventId(String value);
    public String realmGet$sessionId();
    public void realmSet$sessionId(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$requesterId();
    public void realmSet$requesterId(String value);
    /**
     * The only accessor pair here that deals in another model type, User, instead of a plain
     * value.
     */
    public User realmGet$requesterUser();
    public void realmSet$requesterUser(User value);
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public boolean realmGet$isViewed();
    public void realmSet$isViewed(boolean value);
    public String realmGet$message();
    public void realmSet$message(String value);
    public String realmGet$level();
    public void realmSet$level(String value);
    public long realmGet$createdAt();
    public void realmSet$createdAt(long value);
}

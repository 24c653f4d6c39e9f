/*
 * Stores downloaded file records and notification records in one Realm database, opening a fresh
 * instance from the same configuration in each query and insert method. Notifications are looked
 * up by the pair of notificationId and eventId. The notification methods close their instance
 * before returning. insertNewFile, findFile and findFileByName leave theirs open in the shared
 * realm field, so a caller must call closeRealm afterwards, before the next such call replaces the
 * field.
 */
package com.selnovo.managers.file;

import android.content.Context;

import com.selnovo.models.HCFile;
import com.selnovo.models.db.HCNotification;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;

public class DataBaseManager {

    // Not change this number
    private final static long CURRENT_SCHEME_VERSION = 1;
    /**
     * Holds the most recently opened instance; each method overwrites it, and closeRealm acts only
     * on that last one.
     */
    private Realm realm;
    private Context ctx;

    public DataBaseManager(Context ctx) {
        this.ctx = ctx;
    }

    public void insertNewFile(HCFile newFile) {
        realm = Realm.getInstance(getRealmConfiguration());
        realm.beginTransaction();
        realm.copyToRealm(newFile);
        realm.commitTransaction();
    }

    public HCFile findFile(String originLink) {
        realm = Realm.getInstance(getRealmConfiguration());
        return realm.where(HCFile.class)
                .equalTo("originLink", originLink)
                .findFirst();
    }

    public HCFile findFileByName(String nameFile) {
        realm = Realm.getInstance(getRealmConfiguration());
        return realm.where(HCFile.class)
                .equalTo("nameFile", nameFile)
                .findFirst();
    }

    public void closeRealm(){
        realm.close();
    }

    public void updateNotification(HCNotification notification) {
        realm = Realm.getInstance(getRealmConfiguration());
        HCNotification existing = realm.where(HCNotification.class)
                .equalTo("notificationId", notification.getNotificationId())
                .equalTo("eventId", notification.getEventId())
                .findFirst();

        realm.beginTransaction();
        // Only the viewed flag is copied from the argument. A matching stored record must exist,
        // since the query result is dereferenced without a check.
        existing.setViewed(notification.isViewed());
        realm.commitTransaction();
        realm.close();
    }

    public boolean isNotificationViewed(String notificationId, String eventId) {
        realm = Realm.getInstance(getRealmConfiguration());

        HCNotification notification = realm.where(HCNotification.class)
                .equalTo("notificationId", notificationId)
                .equalTo("eventId", eventId)
                .findFirst();

        boolean isViewed = false;
        if (notification != null) {
            // The flag is read before close, as a Realm-managed object can't be read once its
            // instance is closed; no matching record yields false.
            isViewed = notification.isViewed();
        }
        realm.close();
        return isViewed;
    }

    public HCNotification getNotification(String notificationId, String eventId) {
        realm = Realm.getInstance(getRealmConfiguration());
        HCNotification notification = realm.where(HCNotification.class)
                .equalTo("notificationId", notificationId)
                .equalTo("eventId", eventId)
                .findFirst();
        realm.close();
        return notification;
    }

    public void addNotifications(List<HCNotification> notifications) {
        realm = Realm.getInstance(getRealmConfiguration());
        realm.beginTransaction();
        // The whole list is inserted within one transaction.
        realm.copyToRealm(notifications);
        realm.commitTransaction();
        realm.close();
    }

    public void addNotification(HCNotification notification) {
        realm = Realm.getInstance(getRealmConfiguration());
        realm.beginTransaction();
        realm.copyToRealm(notification);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Every call builds an equal configuration with no file name set, so all methods open the same
     * default Realm file.
     */
    private RealmConfiguration getRealmConfiguration() {
        return new RealmConfiguration.Builder(ctx)
                .schemaVersion(CURRENT_SCHEME_VERSION)
                .deleteRealmIfMigrationNeeded()
                .build();
    }
}

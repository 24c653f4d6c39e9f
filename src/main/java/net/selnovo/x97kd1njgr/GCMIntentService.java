/*
 * Receives Firebase Cloud Messaging messages and routes each payload according to whether the app
 * is in the background. In the background it sets static flags and stores a copy of the payload in
 * AppUtils, then posts a system notification that opens AppSplashActivity with the payload as
 * extras. In the foreground it sends the payload as a local broadcast with the action
 * "notification". The small icon is chosen by the device's API level.
 */
package net.selnovo.x97kd1njgr;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selnovo.HCApplication;
import com.selnovo.activities.app.AppSplashActivity;
import com.selnovo.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GCMIntentService extends FirebaseMessagingService {

    private static final String TAG = "GCMIntentService-net";

    public GCMIntentService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Log.v(TAG,"message : "+message.getNotification());



        // The background check picks the path, so only one of the two branches runs per message.
        if(AppUtils.isAppIsInBackground(HCApplication.mApplicationContext)) {

            AppUtils.bFromNotification = true;
            AppUtils.FromBgNotification = true;

            // The copy is taken before sendNotification adds its from_notification key, so the
            // stored map holds only the received data.
            AppUtils.bNotificationData = new HashMap<>(message.getData());
            sendNotification(message.getData());

        }else{

            // App is in the foreground: hand the payload to the running screens
            Intent intent = new Intent("notification");
            // The HashMap is passed as a Serializable extra; receivers must register with
            // LocalBroadcastManager for the "notification" action, and delivery stays within this
            // process.
            intent.putExtra("notification", new HashMap(message.getData()));
            LocalBroadcastManager.getInstance(GCMIntentService.this).sendBroadcast(intent);


        }


    }

    /**
     * These three overrides only call the superclass and add no behavior.
     */
    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }


    private void sendNotification(Map<String,String > bundle) {

        Random rand = new Random();
        // nextInt(1000) gives an ID from 0 to 999, used both as the notification ID and the
        // PendingIntent request code.
        int NOTIFICATION_ID = rand.nextInt(1000);
        Intent intent = AppSplashActivity.newInstance(this);

        // This changes the map passed in, so the marker reaches the activity as an extra along
        // with the payload.
        bundle.put("from_notification","true");

        for (String key : bundle.keySet()) intent.putExtra(key, bundle.get(key));

        // Each notification uses its own ID as the request code, so each keeps its own
        // PendingIntent and payload.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);



        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setTicker(getString(R.string.app_name))
                        .setWhen(0)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                R.mipmap.ic_launcher))
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(bundle.get("title"))
                        .setAutoCancel(true)
                        .setContentText(bundle.get("body"))
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(contentIntent)
                        .setCategory("social")
                        .setGroup(getString(R.string.app_name));


        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A later notify call with the same ID replaces this notification instead of adding
        // another.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private int getNotificationIcon() {
        // For example, SDK 21 (Lollipop) or higher selects the white drawable, and SDK 19 falls
        // back to the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_insert_invitation_white_24px : R.mipmap.ic_launcher;
    }
}

/*
 * Tests how GCMIntentService handles pushes. push builds a RemoteMessage from fixed fields plus a
 * type and a body and hands it to a new service instance. setForeground fakes the process list so
 * that the app counts as in the foreground or not. In the foreground, a push shows an alert whose
 * View button opens the screen for the push type. In the background, it posts a notification whose
 * intent starts the splash, which the test then follows screen by screen down to the sender's
 * conversation.
 */
package net.selnovo.x97kd1njgr;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.app.AppMainEventsActivity;
import com.selnovo.activities.app.AppSplashActivity;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventMessageViewActivity;
import com.selnovo.activities.events.EventMessagesActivity;
import com.selnovo.activities.events.EventNotificationsActivity;
import com.selnovo.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
    }

    @Test
    public void pushInTheForegroundShowsTheAlertThatOpensTheScreenOfItsType() throws Exception {
        // The open event screen is the activity whose started intents are checked below.
        EventMainActivity activity = AppRig.openEvent("summit2030");
        setForeground(true);
        // A push of type notification; its View button must open the notifications list.
        push("notification", "Doors open at 9");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Doors open at 9", ((TextView) alert.findViewById(R.id.txt_message)).getText().toString());
        alert.findViewById(R.id.btn_view).performClick();
        assertEquals(EventNotificationsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A chat push must open the messages screen with the room and sender from the push, and
        // with from_notification set to the string "true".
        push("p2p_message", "Hi Alex");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_view).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventMessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("true", chat.getStringExtra("from_notification"));
        assertEquals("room_1", chat.getStringExtra("room_id"));
        assertEquals("user_sam", chat.getStringExtra("from_user_id"));
    }

    @Test
    public void chatPushInTheBackgroundPostsANotificationThatOpensTheSendersConversation() throws Exception {
        // The room written here names both sides, so the conversation opened at the end can be
        // matched to its sender.
        FirebaseDatabase.getInstance().getReference().child("apps/X97KD1NJGR/public/p2p_chats/summit2030/rooms/room_1")
                .setValue(AppRig.map("user1_id", "user_sam", "user2_id", "user_alex"));
        setForeground(false);
        push("p2p_message", "Hi Alex");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is looked at; its content intent is read back through
        // the PendingIntent's shadow.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppSplashActivity.class.getName(), open.getComponent().getClassName());
        AppUtils.bNotificationData = null;
        AppRig.storeSignIn("alex.morgan@example.com");
        Robolectric.buildActivity(AppSplashActivity.class, open).setup();
        // The splash goes to the event list, which opens the push's event, which opens the messages screen.
        Intent next = started();
        // Each screen is checked by class and then built from the intent that the previous screen
        // started.
        for (Class<? extends Activity> screen : Arrays.asList(AppMainEventsActivity.class, EventMainActivity.class,
                EventMessagesActivity.class)) {
            assertEquals(screen.getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(screen, next).setup();
            // started() waits for, and takes, the next activity started through the application.
            next = started();
        }
        assertEquals(EventMessageViewActivity.class.getName(), next.getComponent().getClassName());
        // USER_NAME is the sender's display name rather than the id from the push, and ROOM_ID is
        // the push's room.
        assertEquals("Sam Patel room_1", next.getStringExtra("USER_NAME") + " " + next.getStringExtra("ROOM_ID"));
        assertEquals("user_sam", next.getStringExtra("USER_ID"));
    }

    @Test
    public void eachBackgroundPushNotificationOpensItsOwnMessage() {
        setForeground(false);
        // Two pushes of the same type with different bodies.
        push("notification", "Doors open at 9");
        push("notification", "Lunch is served");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> opened = new HashSet<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Each notification's saved intent must hold its own body, so both messages appear in
            // the set, in any order.
            opened.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("body"));
        }
        assertEquals(new HashSet<>(Arrays.asList("Doors open at 9", "Lunch is served")), opened);
    }

    private static Intent started() throws Exception {
        return AppRig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * The fixed fields name summit2030 as the event, room_1 as the room and user_sam as the
     * sender, so every push in these tests points at the same conversation.
     */
    private static void push(String type, String body) {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("type", type);
        data.putString("title", "Open Summit 2030");
        data.putString("body", body);
        data.putString("event_id", "summit2030");
        data.putString("app_id", "X97KD1NJGR");
        data.putString("room_id", "room_1");
        data.putString("from_user_id", "user_sam");
        // A new service is set up for each push; idle then runs any work the service posted to the
        // main thread.
        Robolectric.setupService(GCMIntentService.class).onMessageReceived(new RemoteMessage(data));
        AppRig.idle();
    }

    /**
     * Replaces the process list that ActivityManager reports with this one package, marked
     * foreground or cached; in these tests, the service's choice between an alert and a
     * notification follows this setting.
     */
    private static void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = RuntimeEnvironment.getApplication().getPackageName();
        info.pkgList = new String[]{RuntimeEnvironment.getApplication().getPackageName()};
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(info));
    }
}

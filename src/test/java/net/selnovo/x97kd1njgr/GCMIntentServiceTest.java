package net.selnovo.x97kd1njgr;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.app.AppSplashActivity;
import com.selnovo.activities.events.EventMainActivity;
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

import java.util.Collections;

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
        EventMainActivity activity = AppRig.openEvent("summit2030");
        setForeground(true);
        push("notification", "Doors open at 9");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Doors open at 9", ((TextView) alert.findViewById(R.id.txt_message)).getText().toString());
        alert.findViewById(R.id.btn_view).performClick();
        assertEquals(EventNotificationsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        push("p2p_message", "Hi Alex");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_view).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventMessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("true", chat.getStringExtra("from_notification"));
        assertEquals("room_1", chat.getStringExtra("room_id"));
        assertEquals("user_sam", chat.getStringExtra("from_user_id"));
    }

    @Test
    public void pushInTheBackgroundPostsANotificationThatOpensTheSplashWithItsType() throws Exception {
        setForeground(false);
        push("notification", "Doors open at 9");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppSplashActivity.class.getName(), open.getComponent().getClassName());
        AppUtils.bNotificationData = null;
        Robolectric.buildActivity(AppSplashActivity.class, open).create();
        assertEquals("notification", AppUtils.bNotificationData.get("type"));
        assertEquals("summit2030", AppUtils.bNotificationData.get("event_id"));
    }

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
        Robolectric.setupService(GCMIntentService.class).onMessageReceived(new RemoteMessage(data));
        AppRig.idle();
    }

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

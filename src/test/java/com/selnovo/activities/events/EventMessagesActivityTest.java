package com.selnovo.activities.events;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.viewers.FullImageViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventMessagesActivityTest {
    private static final String CHATS = "apps/X97KD1NJGR/public/p2p_chats/summit2030/";

    private ApiServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppRig.setUp();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void firstMessageCreatesTheRoomAndIsSentAndNotified() throws Exception {
        open("alex.morgan@example.com");
        final EventMessageViewActivity chat = next(EventMessageViewActivity.class,
                EventMessageViewActivity.getIntent(RuntimeEnvironment.getApplication(), "Sam Patel", "user_sam", null));
        final Map<?, ?> rooms = AppRig.waitFor(() -> (Map<?, ?>) read(CHATS + "rooms"));
        final String roomId = (String) rooms.keySet().iterator().next();
        assertEquals("user_alex", ((Map<?, ?>) rooms.get(roomId)).get("user1_id"));
        assertEquals("user_sam", ((Map<?, ?>) rooms.get(roomId)).get("user2_id"));
        settle();

        ((TextView) chat.findViewById(R.id.field_for_enter_message)).setText("Hello Sam");
        chat.findViewById(R.id.btn_send).performClick();
        Map<?, ?> messages = AppRig.waitFor(() -> (Map<?, ?>) read(CHATS + "messages/" + roomId));
        String messageId = (String) messages.keySet().iterator().next();
        Map<?, ?> message = (Map<?, ?>) messages.get(messageId);
        assertEquals("Hello Sam", message.get("message"));
        assertEquals("user_alex", message.get("user_id"));
        assertTrue(message.get("created_at") instanceof Number);
        AppRig.waitFor(() -> rows(chat, R.id.text_out).contains("Hello Sam"));
        assertEquals("", ((TextView) chat.findViewById(R.id.field_for_enter_message)).getText().toString());

        List<ApiServer.Request> sent = AppRig.waitFor(() -> server.requests("fcm/notification-p2p-message").isEmpty()
                ? null : server.requests("fcm/notification-p2p-message"));
        Map<String, String> params = sent.get(sent.size() - 1).getParams();
        assertEquals(roomId, params.get("room_id"));
        assertEquals(messageId, params.get("message_id"));
    }

    @Test
    public void twoAttendeesExchangeMessagesAndReadOnesAreMarkedViewed() throws Exception {
        room("r1", "user_sam", "user_alex");
        message("r1", "m1", "user_sam", "Hi Alex", System.currentTimeMillis() - 5 * 60 * 1000L);
        final EventMainActivity main = open("alex.morgan@example.com");
        AppRig.waitFor(() -> main.findViewById(R.id.message_counter_box) != null
                && main.findViewById(R.id.message_counter_box).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) main.findViewById(R.id.message_counter)).getText().toString());

        final EventMessagesActivity list = next(EventMessagesActivity.class, EventMessagesActivity.getIntent(main));
        AppRig.waitFor(() -> rows(list, R.id.message).contains("Hi Alex"));
        assertEquals("Sam Patel", rows(list, R.id.full_name).get(0));
        assertEquals("5 min", rows(list, R.id.time).get(0));

        RecyclerView rooms = list.findViewById(R.id.list_dialogs);
        rooms.getChildAt(0).findViewById(R.id.main_view).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("r1", open.getStringExtra("ROOM_ID"));
        final EventMessageViewActivity chat = next(EventMessageViewActivity.class, open);
        AppRig.waitFor(() -> rows(chat, R.id.text_in).contains("Hi Alex"));
        assertEquals(1, rows(chat, R.id.time_of_msg).size());
        AppRig.waitFor(() -> Boolean.TRUE.equals(read(CHATS + "messages/r1/m1/is_viewed")));

        ((TextView) chat.findViewById(R.id.field_for_enter_message)).setText("Hi Sam");
        chat.findViewById(R.id.btn_send).performClick();
        AppRig.waitFor(() -> rows(chat, R.id.text_out).contains("Hi Sam"));
        closeAll();

        open("sam.patel@example.com");
        final EventMessageViewActivity samChat = next(EventMessageViewActivity.class,
                EventMessageViewActivity.getIntent(RuntimeEnvironment.getApplication(), "Alex Morgan", "user_alex", null));
        AppRig.waitFor(() -> rows(samChat, R.id.text_in).contains("Hi Sam"));
        assertEquals("[Hi Alex]", rows(samChat, R.id.text_out).toString());
        assertEquals(1, ((Map<?, ?>) read(CHATS + "rooms")).size());
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedSentAndOpensInTheViewer() throws Exception {
        room("r1", "user_alex", "user_sam");
        open("alex.morgan@example.com");
        final EventMessageViewActivity chat = next(EventMessageViewActivity.class,
                EventMessageViewActivity.getIntent(RuntimeEnvironment.getApplication(), "Sam Patel", "user_sam", "r1"));
        settle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        chat.findViewById(R.id.camera).performClick();

        // The user takes the camera from the chooser; it writes the photo to the file it was given.
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File photoFile = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, null);
        AppRig.waitFor(() -> chat.findViewById(R.id.photos_scroll_list).getVisibility() == View.VISIBLE);

        chat.findViewById(R.id.btn_send).performClick();
        Map<?, ?> messages = AppRig.waitFor(() -> (Map<?, ?>) read(CHATS + "messages/r1"));
        Map<?, ?> pictures = (Map<?, ?>) ((Map<?, ?>) messages.values().iterator().next()).get("pictures");
        String url = (String) ((Map<?, ?>) pictures.values().iterator().next()).get("picture_url");
        assertTrue(url, url.startsWith(server.getBaseUrl() + "files/feed-"));
        assertEquals(1, server.requests("mobile/image").size());

        RecyclerView list = chat.findViewById(R.id.list_messages);
        View photo = AppRig.waitFor(() -> list.getChildCount() == 1 ? list.getChildAt(0).findViewById(R.id.photo) : null);
        photo.performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(FullImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(url, viewer.getStringExtra(FullImageViewerActivity.URL));
    }

    @Test
    public void blockingHidesTheInputOnBothSides() throws Exception {
        room("r1", "user_alex", "user_sam");
        open("alex.morgan@example.com");
        final EventMessageViewActivity chat = next(EventMessageViewActivity.class,
                EventMessageViewActivity.getIntent(RuntimeEnvironment.getApplication(), "Sam Patel", "user_sam", "r1"));
        settle();
        shadowOf(chat).clickMenuItem(R.id.block);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        AppRig.waitFor(() -> chat.findViewById(R.id.tvBlock).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.findViewById(R.id.enter_send_message).getVisibility());
        String blocks = "apps/X97KD1NJGR/public/events_data/summit2030/block_user/";
        assertEquals(Boolean.TRUE, read(blocks + "user_alex/block_user_message_id/user_sam"));
        assertEquals(Boolean.TRUE, read(blocks + "user_sam/block_user_message_id/user_alex"));
        closeAll();

        open("sam.patel@example.com");
        final EventMessageViewActivity samChat = next(EventMessageViewActivity.class,
                EventMessageViewActivity.getIntent(RuntimeEnvironment.getApplication(), "Alex Morgan", "user_alex", "r1"));
        AppRig.waitFor(() -> samChat.findViewById(R.id.tvBlock).getVisibility() == View.VISIBLE);
    }

    private EventMainActivity open(String email) throws Exception {
        ActivityController<EventMainActivity> main = AppRig.openEvent(email, "summit2030");
        screens.add(main);
        settle();
        return main.get();
    }

    /** Starts the next screen over the current one, which pauses first as on the phone. */
    private <T extends Activity> T next(Class<T> type, Intent intent) {
        screens.get(screens.size() - 1).pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        AppRig.idle();
        return controller.get();
    }

    private void closeAll() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = screens.get(i);
            if (i < screens.size() - 1) {
                screen.resume();
            }
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /**
     * Lets a screen's subscriptions settle (database round trips through the executor), as the user looks at it
     * before tapping on.
     */
    private static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 500;
        AppRig.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void room(String roomId, String user1, String user2) {
        Map<String, Object> room = new HashMap<>();
        room.put("user1_id", user1);
        room.put("user2_id", user2);
        ref(CHATS + "rooms/" + roomId).setValue(room);
    }

    private static void message(String roomId, String messageId, String userId, String text, long createdAt) {
        Map<String, Object> message = new HashMap<>();
        message.put("user_id", userId);
        message.put("message", text);
        message.put("created_at", createdAt);
        ref(CHATS + "messages/" + roomId + "/" + messageId).setValue(message);
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The texts of the views with the given id in the rows of the screen's list. */
    private static List<String> rows(Activity screen, int id) {
        RecyclerView list = screen.findViewById(screen instanceof EventMessagesActivity ? R.id.list_dialogs : R.id.list_messages);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static Object read(String path) {
        final Object[] value = {null};
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppRig.idle();
        return value[0];
    }
}

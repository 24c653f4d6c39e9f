/*
 * Robolectric tests of one-to-one chat between two attendees of event summit2030. They switch
 * users by closing every screen and reopening the event as the other person. Screens are opened
 * and chained through a shared Screens helper, and closeAll shuts them down after each test; chat
 * data is seeded and read directly in the database under the CHATS path. The first test follows a
 * room created when a chat opens without one, through to the reader's unread counter, room list
 * and viewed flag. The second test seeds a room, sends a camera photo, then blocks the other user
 * and checks both sides.
 */
package com.selnovo.activities.events;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.viewers.FullImageViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.api.ApiServer;

import static com.selnovo.activities.events.Screens.read;
import static com.selnovo.activities.events.Screens.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventMessagesActivityTest {
    /**
     * Database path that holds the rooms and messages of the summit2030 event; both tests read and
     * seed chat data under it.
     */
    private static final String CHATS = Screens.APP + "p2p_chats/summit2030/";

    private final Screens screens = new Screens();
    /**
     * API server returned by the rig; the tests read its recorded requests to see which
     * notifications went out.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRig.setUp();
    }

    @After
    public void tearDown() {
        // Closes every screen the helper opened, so no activity from one test carries over into
        // the next.
        screens.closeAll();
    }

    @Test
    public void twoAttendeesExchangeMessagesInANewRoomAndReadOnesAreMarkedViewed() throws Exception {
        screens.openEvent("alex.morgan@example.com");
        // A null room id makes the chat create a room, which the next line waits for in the
        // database.
        final EventMessageViewActivity chat = chat("Sam Patel", "user_sam", null);
        final Map<?, ?> rooms = AppRig.waitFor(() -> (Map<?, ?>) read(CHATS + "rooms"));
        // Only one room exists at this point, so the first key is the new room's id.
        final String roomId = (String) rooms.keySet().iterator().next();
        assertEquals("{user1_id=user_alex, user2_id=user_sam}", rooms.get(roomId).toString());
        Screens.settle();
        send(chat, "Hi Sam");
        // The outgoing row appears only after the send, so the test waits for it before reading
        // the message id.
        AppRig.waitFor(() -> rows(chat, R.id.text_out).contains("Hi Sam"));
        // The room holds exactly one message, so its first key is the id the notification request
        // must carry.
        final String messageId = (String) ((Map<?, ?>) read(CHATS + "messages/" + roomId)).keySet().iterator().next();
        // Matching both the room id and the message id ties the request to this message and not to
        // some earlier request.
        AppRig.waitFor(() -> server.requests("fcm/notification-p2p-message").stream().anyMatch(request ->
                roomId.equals(request.getParams().get("room_id")) && messageId.equals(request.getParams().get("message_id"))));
        // Alex's screens are all closed before Sam's session opens, so only the second user's
        // screens remain.
        screens.closeAll();

        final EventMainActivity main = screens.openEvent("sam.patel@example.com");
        // The counter reads "1" for the single unread message from Alex.
        AppRig.waitFor(() -> "1".equals(((TextView) main.findViewById(R.id.message_counter)).getText().toString()));
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.message).getActionView().performClick();
        final EventMessagesActivity list = screens.next(EventMessagesActivity.class, shadowOf(main).getNextStartedActivity());
        AppRig.waitFor(() -> rows(list, R.id.message).contains("Hi Sam"));
        // The only room row names the other party, Alex, from Sam's side.
        assertEquals("Alex Morgan", rows(list, R.id.full_name).get(0));
        ((RecyclerView) list.findViewById(R.id.list_dialogs)).getChildAt(0).findViewById(R.id.main_view).performClick();
        final EventMessageViewActivity samChat = screens.next(EventMessageViewActivity.class,
                shadowOf(list).getNextStartedActivity());
        AppRig.waitFor(() -> rows(samChat, R.id.text_in).contains("Hi Sam"));
        // rows counts only shown text views, so this asserts that exactly one time label is
        // visible.
        assertEquals(1, rows(samChat, R.id.time_of_msg).size());
        // Opening the chat as the recipient sets the message's is_viewed flag to true in the
        // database.
        AppRig.waitFor(() -> Boolean.TRUE.equals(read(CHATS + "messages/" + roomId + "/" + messageId + "/is_viewed")));
        send(samChat, "Hi Alex");
        AppRig.waitFor(() -> rows(samChat, R.id.text_out).contains("Hi Alex"));
        // Replying reuses the existing room, so the rooms map still has one entry.
        assertEquals(1, ((Map<?, ?>) read(CHATS + "rooms")).size());
    }

    @Test
    public void aCameraPhotoIsUploadedAndSentAndThenBlockingHidesTheInputOnBothSides() throws Exception {
        // Seeding room r1 beforehand makes the chat open in an existing room instead of creating
        // one.
        room("r1", "user_alex", "user_sam");
        screens.openEvent("alex.morgan@example.com");
        final EventMessageViewActivity chat = chat("Sam Patel", "user_sam", "r1");
        Screens.settle();
        // Both permissions are granted up front, so the camera tap goes straight to the capture
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRig.installCameraApp();
        chat.findViewById(R.id.camera).performClick();

        // The user picks the camera, which writes the photo to the file it was given.
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The capture intent is the first of the chooser's initial intents; its EXTRA_OUTPUT gives
        // the file the photo must be written to.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File photoFile = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data because the photo is already in the file the app named.
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, null);
        // The photo strip becomes visible once the picture is staged, and only then is send
        // tapped.
        AppRig.waitFor(() -> chat.findViewById(R.id.photos_scroll_list).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.btn_send).performClick();
        // The regex keeps the text after picture_url= up to the next comma or closing brace in the
        // map's string form; if that key is absent, the whole string is left unchanged and the
        // next assertion fails.
        String url = String.valueOf(AppRig.waitFor(() -> read(CHATS + "messages/r1")))
                .replaceAll(".*picture_url=([^,}]*).*", "$1");
        // The uploaded picture must live under the API server's files/feed- prefix.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "files/feed-"));
        RecyclerView list = chat.findViewById(R.id.list_messages);
        AppRig.waitFor(() -> list.getChildCount() == 1).booleanValue();
        list.getChildAt(0).findViewById(R.id.photo).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(FullImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer must be opened with the same URL that was stored in the message.
        assertEquals(url, viewer.getStringExtra(FullImageViewerActivity.URL));

        shadowOf(chat).clickMenuItem(R.id.block);
        // Blocking takes effect only after the confirm dialog's OK button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        AppRig.waitFor(() -> chat.findViewById(R.id.tvBlock).getVisibility() == View.VISIBLE);
        // Blocking shows the blocked label and hides the message entry area.
        assertEquals(View.GONE, chat.findViewById(R.id.enter_send_message).getVisibility());
        // The block is stored under the blocked user, keyed by the user who blocked them.
        assertEquals(Boolean.TRUE, read(Screens.EVENT + "block_user/user_sam/block_user_message_id/user_alex"));
        screens.closeAll();

        screens.openEvent("sam.patel@example.com");
        final EventMessageViewActivity samChat = chat("Alex Morgan", "user_alex", "r1");
        // Sam sees the blocked label as well, even though Alex did the blocking.
        AppRig.waitFor(() -> samChat.findViewById(R.id.tvBlock).getVisibility() == View.VISIBLE);
        RecyclerView samList = samChat.findViewById(R.id.list_messages);
        // The photo message is still listed on Sam's side, as an incoming row.
        AppRig.waitFor(() -> samList.getChildCount() == 1 && samList.getChildAt(0).findViewById(R.id.text_in) != null);
    }

    /** The chat as the profile's "message" button (no room) or the room list opens it. */
    private EventMessageViewActivity chat(String name, String userId, String roomId) {
        // Goes through the helper's next, which opens the screen from this intent and tracks it
        // for closeAll.
        return screens.next(EventMessageViewActivity.class,
                EventMessageViewActivity.getIntent(RuntimeEnvironment.getApplication(), name, userId, roomId));
    }

    private static void send(EventMessageViewActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.field_for_enter_message)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Writes a room holding the two user ids under the CHATS rooms path, in the same shape the
     * first test reads back from a room the app created.
     */
    private static void room(String roomId, String user1, String user2) {
        Map<String, Object> room = new HashMap<>();
        room.put("user1_id", user1);
        room.put("user2_id", user2);
        ref(CHATS + "rooms/" + roomId).setValue(room);
    }

    /** The texts of the views with the given id in the rows of the screen's list. */
    private static List<String> rows(Activity screen, int id) {
        // The room list and a single chat keep their rows in lists with different ids, so the list
        // is chosen by the screen's type.
        RecyclerView list = screen.findViewById(screen instanceof EventMessagesActivity ? R.id.list_dialogs : R.id.list_messages);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // Hidden views are skipped, so a row counts only for the text it actually shows.
            if (view instanceof TextView && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }
}

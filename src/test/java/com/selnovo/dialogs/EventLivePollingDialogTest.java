/*
 * Checks the live polling dialog in two ways: opening an event while a question is LIVE shows the
 * dialog over it, and a live_poll push for a FINISHED question leads, once the user taps it, to an
 * acknowledgement dialog. Questions, answers and votes are written into the Firebase database
 * under EVENT by put, which builds one map from alternating keys and values. The first test votes,
 * then reads back poll_votes and the percentage shares shown in the dialog. The second runs the
 * messaging service, then builds each screen the tap starts, splash, event list and event, one
 * recorded intent at a time.
 */
package com.selnovo.dialogs;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.app.AppMainEventsActivity;
import com.selnovo.activities.app.AppSplashActivity;
import com.selnovo.activities.events.EventMainActivity;

import net.selnovo.x97kd1njgr.GCMIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.selnovo.AppRig.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventLivePollingDialogTest {
    private static final String EVENT = "apps/X97KD1NJGR/public/events_data/summit2030/";

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
    }

    @Test
    public void liveQuestionOpensOverTheEventAndAVoteShowsTheShares() throws Exception {
        // A LIVE question with display QUESTION, so opening the event asks it.
        put(EVENT + "poll_questions/q_live", "question", "Which track next?", "status", "LIVE",
                "display", "QUESTION", "session_id", "session_keynote");
        put(EVENT + "poll_answers/a1", "answer", "Design", "poll_question_id", "q_live");
        put(EVENT + "poll_answers/a2", "answer", "Data", "poll_question_id", "q_live");
        // An earlier vote by user_sam for a1; after user_alex votes for a2, each answer holds one
        // vote.
        put(EVENT + "poll_votes/v1", "poll_answer_id", "a1", "poll_question_id", "q_live", "user_id", "user_sam");
        AppRig.openEvent("summit2030");
        // pollDialog returns null until a showing EventLivePollingDialog exists, so the wait polls
        // for it.
        final EventLivePollingDialog dialog = AppRig.waitFor(EventLivePollingDialogTest::pollDialog);
        AppRig.waitFor(() -> "Which track next?".equals(text(dialog, R.id.title))
                && list(dialog).getAdapter().getCount() == 2);
        // answerRow returns the check box of the row whose title is Data.
        answerRow(dialog, "Data").performClick();
        List<Object> mine = new ArrayList<>();
        // Keeps only votes by user_alex, so the seeded vote by user_sam and the key the database
        // gives the new vote do not matter to the check.
        for (Object vote : ((Map<?, ?>) AppRig.waitFor(() -> AppRig.read(EVENT + "poll_votes"))).values()) {
            if ("user_alex".equals(((Map<?, ?>) vote).get("user_id"))) {
                mine.add(vote);
            }
        }
        // Exactly one vote by user_alex, for a2 on q_live; a duplicate write would make the list
        // longer and fail.
        assertEquals(Collections.singletonList(map("poll_answer_id", "a2", "poll_question_id", "q_live",
                "user_id", "user_alex")), mine);
        // One vote each out of two gives 1/2 = 50% per answer, listed in adapter order.
        assertEquals("[Design 50%, Data 50%]", shares(dialog).toString());
    }

    @Test
    public void endedPollReachedFromAPushShowsTheAcknowledgement() throws Exception {
        // A FINISHED question shown as ANSWER, which the push will name.
        put(EVENT + "poll_questions/q_ended", "question", "Best talk?", "status", "FINISHED",
                "display", "ANSWER", "session_id", "session_keynote");
        put(EVENT + "poll_answers/a4", "answer", "Keynote", "poll_question_id", "q_ended");
        // Marks the app process as backgrounded before the push arrives.
        inBackground();
        Bundle data = new Bundle();
        data.putString("type", "live_poll");
        data.putString("title", "Open Summit 2030");
        data.putString("body", "A poll is open");
        data.putString("event_id", "summit2030");
        data.putString("app_id", "X97KD1NJGR");
        data.putString("poll_question_id", "q_ended");
        // The RemoteMessage is built from the Bundle, so the service sees these data keys as a
        // delivered push would carry them.
        Robolectric.setupService(GCMIntentService.class).onMessageReceived(new RemoteMessage(data));
        // The user taps the notification: the splash, the event list, then the event that the push names.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is a PendingIntent; its saved intent is what tapping
        // it would send.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The sign-in is stored first, so the splash starts with a signed-in user.
        AppRig.storeSignIn("alex.morgan@example.com");
        Robolectric.buildActivity(AppSplashActivity.class, tap).setup();
        // Each screen starts the next through the application, so the test waits for every started
        // intent and builds that activity itself.
        Intent home = AppRig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Robolectric.buildActivity(AppMainEventsActivity.class, home).setup();
        Intent event = AppRig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The event list forwards to the event screen the push named.
        assertEquals(EventMainActivity.class.getName(), event.getComponent().getClassName());
        ActivityController<EventMainActivity> screen = Robolectric.buildActivity(EventMainActivity.class, event).setup();
        // Six seconds of main-looper time pass before the latest dialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog alert = ShadowDialog.getLatestDialog();
        // For a finished question an AcknowledgementDialog shows rather than the poll.
        assertTrue(alert instanceof AcknowledgementDialog && alert.isShowing());
        assertEquals(getString(R.string.livepoll_not_available), text(alert, R.id.dial_message));
        alert.findViewById(R.id.accept).performClick();
        assertFalse(alert.isShowing());
        // This event screen is closed by hand, since no teardown here tracks it.
        screen.pause().stop().destroy();
    }

    private static EventLivePollingDialog pollDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs can hold dialogs already dismissed, so isShowing picks one still on
            // screen.
            if (dialog instanceof EventLivePollingDialog && dialog.isShowing()) {
                return (EventLivePollingDialog) dialog;
            }
        }
        return null;
    }

    private static ListView list(Dialog dialog) {
        return (ListView) dialog.findViewById(R.id.list_view);
    }

    /** The answer's check box, as the user ticks it. */
    private static View answerRow(Dialog dialog, String answer) {
        ListAdapter adapter = list(dialog).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with no convertView builds a fresh row from the adapter; the click goes to
            // that row's check box.
            View row = adapter.getView(i, null, list(dialog));
            if (answer.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row.findViewById(R.id.check);
            }
        }
        // Fails the test when no row carries the answer text.
        throw new AssertionError("no answer " + answer);
    }

    private static List<String> shares(Dialog dialog) {
        ListAdapter adapter = list(dialog).getAdapter();
        List<String> shares = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list(dialog));
            // Each entry joins the answer name and its progress text, such as "Design 50%".
            shares.add(((TextView) row.findViewById(R.id.question_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.progress_value)).getText());
        }
        return shares;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void put(String path, Object... keysAndValues) {
        // The map becomes the node's whole value, replacing anything already stored at that path.
        FirebaseDatabase.getInstance().getReference().child(path).setValue(map(keysAndValues));
    }

    /** The app is in the background, as the messaging service sees it. */
    private static void inBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = RuntimeEnvironment.getApplication().getPackageName();
        info.pkgList = new String[]{RuntimeEnvironment.getApplication().getPackageName()};
        // IMPORTANCE_CACHED ranks the process below foreground.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // This one-process list is what ActivityManager then reports.
        shadowOf(manager).setProcesses(Collections.singletonList(info));
    }
}

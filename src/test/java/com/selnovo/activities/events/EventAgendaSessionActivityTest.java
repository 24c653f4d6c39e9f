package com.selnovo.activities.events;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.fragments.events.agenda.ByTimeAgendaFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.E;
import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.addPanel;
import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.openAgenda;
import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.read;
import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.row;
import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventAgendaSessionActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
    }

    private static void put(String path, Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseDatabase.getInstance().getReference().child(E + path).setValue(map);
    }

    /** Opens the session screen for the given session as the agenda does, and waits for its title. */
    private static EventAgendaSessionActivity openSession(String sessionId, final String title) throws Exception {
        AppRig.openEvent("alex.morgan@example.com", "summit2030");
        final EventAgendaSessionActivity activity = Robolectric.buildActivity(EventAgendaSessionActivity.class,
                EventAgendaSessionActivity.getIntent(RuntimeEnvironment.getApplication(), sessionId)).setup().get();
        AppRig.waitFor(() -> title.equals(((TextView) activity.findViewById(R.id.about_toolbar_title)).getText().toString()));
        return activity;
    }

    @Test
    public void aSessionTappedInTheAgendaShowsItsDetailsAndReturnsToTheAgenda() throws Exception {
        put("documents/doc_slides", "name", "Keynote slides", "mime_type", "application/pdf",
                "file_url", "http://127.0.0.1:1/slides.pdf", "session_id", "session_keynote");
        put("videos/video_rec", "name", "Keynote recording", "session_id", "session_keynote", "vimeo_id", "76979871");
        EventMainActivity main = AppRig.openEvent("alex.morgan@example.com", "summit2030");
        ExpandableListView byTime = openAgenda(main, ByTimeAgendaFragment.class, "Opening keynote");
        View keynote = row(byTime, "Opening keynote");
        byTime.performItemClick(keynote, byTime.getPositionForView(keynote), 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(EventAgendaSessionActivity.class.getName(), intent.getComponent().getClassName());

        final EventAgendaSessionActivity activity = Robolectric.buildActivity(EventAgendaSessionActivity.class, intent)
                .setup().get();
        try {
        AppRig.waitFor(() -> texts(activity.findViewById(R.id.docs_items)).contains("Keynote recording")
                && texts(activity.findViewById(R.id.speakers_items)).contains("Dr Lee Chen"));
        } catch (AssertionError e) {
            throw new AssertionError(texts(activity.findViewById(android.R.id.content)), e);
        }
        assertEquals("Opening keynote\nMain Stage\nHall A\n01 Jun, 2030\n09:30 - 10:30\n",
                texts(activity.findViewById(R.id.collapsing_toolbar)).replace("Book Session\n", ""));
        assertTrue(texts(activity.findViewById(R.id.docs_items)).contains("Keynote slides"));
        WebView description = activity.findViewById(R.id.description_data);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Where events are heading"));

        activity.findViewById(R.id.back_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("FromSessionDetail", false));
    }

    @Test
    public void bookingFromTheSessionScreenWritesTheAttendeeAndShowsWhoIsGoing() throws Exception {
        addPanel(10);
        FirebaseDatabase.getInstance().getReference().child(E + "sessions_attendees/session_panel/user_sam").setValue(true);
        final EventAgendaSessionActivity activity = openSession("session_panel", "Panel: the future of events");
        AppRig.waitFor(() -> texts(activity.findViewById(R.id.members)).contains("SP"));
        final TextView check = activity.findViewById(R.id.check_item);
        AppRig.waitFor(() -> "Book Session".equals(check.getText().toString()));
        check.performClick();
        assertEquals("Booked", check.getText().toString());
        AppRig.waitFor(() -> Boolean.TRUE.equals(read("sessions_attendees/session_panel/user_alex")));
    }

    @Test
    public void addToCalendarChecksInAndSendsTheCalendarIntent() throws Exception {
        final EventAgendaSessionActivity activity = openSession("session_keynote", "Opening keynote");
        activity.findViewById(R.id.session_date_txt).performClick();
        Intent calendar = AppRig.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Opening keynote", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(Boolean.TRUE, read("sessions_attendees/session_keynote/user_alex"));
    }

    @Test
    public void aRatingWithACommentIsStoredForTheSession() throws Exception {
        FirebaseDatabase.getInstance().getReference().child(E + "sessions/session_keynote/active_feedback_forms").setValue(true);
        final EventAgendaSessionActivity activity = openSession("session_keynote", "Opening keynote");
        AppRig.waitFor(() -> activity.findViewById(R.id.rate_this_session_box).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.four_star).performClick();
        Dialog dialog = AppRig.waitFor(() -> ShadowDialog.getLatestDialog());
        ((EditText) dialog.findViewById(R.id.comment_input)).setText("Clear and inspiring");
        dialog.findViewById(R.id.btn_send).performClick();
        AppRig.waitFor(() -> {
            Map<?, ?> ratings = (Map<?, ?>) read("session_ratings");
            if (ratings == null) {
                return false;
            }
            for (Object value : ratings.values()) {
                Map<?, ?> rating = (Map<?, ?>) value;
                if ("Clear and inspiring".equals(rating.get("comment"))) {
                    return "session_keynote".equals(rating.get("session_id")) && "user_alex".equals(rating.get("user_id"))
                            && ((Number) rating.get("rating")).intValue() == 4;
                }
            }
            return false;
        });
    }

    @Test
    public void questionsAreSortedByVotesAndCanBeAskedAndVotedFor() throws Exception {
        put("session_questions/q_size", "session_id", "session_keynote", "user_id", "user_sam", "question", "How big?",
                "timestamp", 1L);
        put("session_questions/q_next", "session_id", "session_keynote", "user_id", "user_sam", "question", "What next?",
                "timestamp", 2L);
        put("session_question_votes/v1", "session_question_id", "q_next", "user_id", "user_sam");
        final EventAgendaSessionActivity activity = openSession("session_keynote", "Opening keynote");
        activity.viewPager.setCurrentItem(1);
        final RecyclerView questions = AppRig.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.questions_list);
            return list != null && list.getChildCount() == 2 ? list : null;
        });
        assertEquals("What next?\n1\n", texts(questions.getChildAt(0)).replace("Sam Patel\n", "").replace("SP\n", ""));
        assertEquals("How big?\n0\n", texts(questions.getChildAt(1)).replace("Sam Patel\n", "").replace("SP\n", ""));

        questions.getChildAt(1).findViewById(R.id.like_img).performClick();
        AppRig.waitFor(() -> {
            Map<?, ?> votes = (Map<?, ?>) read("session_question_votes");
            for (Object value : votes.values()) {
                if ("q_size".equals(((Map<?, ?>) value).get("session_question_id"))
                        && "user_alex".equals(((Map<?, ?>) value).get("user_id"))) {
                    return true;
                }
            }
            return false;
        });

        activity.fab.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.question_input)).setText("Slides online?");
        ask.findViewById(R.id.btn_send).performClick();
        AppRig.waitFor(() -> texts(questions).contains("Slides online?"));
        Map<?, ?> all = (Map<?, ?>) read("session_questions");
        assertEquals(3, all.size());

        questions.getChildAt(0).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(texts(question.getWindow().getDecorView()).contains("What next?"));
    }
}

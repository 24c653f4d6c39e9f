/*
 * Robolectric tests for the session detail screen. Data is seeded and read back through the
 * database helpers shared from EventScheduleFragmentTest: put, ref, addPanel, read and has.
 * openSession opens the event, builds the session activity from the screen's own intent factory,
 * and waits for the toolbar title, because content arrives asynchronously. The tests cover opening
 * from the agenda, booking, rating with a comment, and asking and voting on questions.
 */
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

import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.PANEL;
import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.addPanel;
import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.has;
import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.put;
import static com.selnovo.fragments.events.agenda.EventScheduleFragmentTest.ref;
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

    /** Opens the session screen for the given session as the agenda does, and waits for its title. */
    private static EventAgendaSessionActivity openSession(String sessionId, final String title) throws Exception {
        // The event is opened first, as in the agenda flow. Callers rely on the title wait as the
        // sign that the screen has loaded before they touch its views.
        AppRig.openEvent("summit2030");
        final EventAgendaSessionActivity activity = Robolectric.buildActivity(EventAgendaSessionActivity.class,
                EventAgendaSessionActivity.getIntent(RuntimeEnvironment.getApplication(), sessionId)).setup().get();
        AppRig.waitFor(() -> title.equals(((TextView) activity.findViewById(R.id.about_toolbar_title)).getText().toString()));
        return activity;
    }

    @Test
    public void aSessionTappedInTheAgendaShowsItsDetailsAddsToTheCalendarAndReturns() throws Exception {
        // The document and the video point to the keynote through session_id, so they appear in
        // that session's lists.
        put("documents/doc_slides", "name", "Keynote slides", "mime_type", "application/pdf",
                "file_url", "http://127.0.0.1:1/slides.pdf", "session_id", "session_keynote");
        put("videos/video_rec", "name", "Keynote recording", "session_id", "session_keynote", "vimeo_id", "76979871");
        EventMainActivity main = AppRig.openEvent("summit2030");
        ExpandableListView byTime = openAgenda(main, ByTimeAgendaFragment.class, "Opening keynote");
        View keynote = row(byTime, "Opening keynote");
        // A real row tap on the time-ordered agenda. The agenda starts the session screen for a
        // result, so the intent is taken from the for-result queue.
        byTime.performItemClick(keynote, byTime.getPositionForView(keynote), 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(EventAgendaSessionActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the very intent the agenda produced, so it gets the same
        // extras.
        final EventAgendaSessionActivity activity = Robolectric.buildActivity(EventAgendaSessionActivity.class, intent)
                .setup().get();
        // Videos, documents and speakers load independently, so the test waits until all three
        // lists are filled.
        AppRig.waitFor(() -> texts(activity.findViewById(R.id.videos_items)).contains("Keynote recording")
                && texts(activity.findViewById(R.id.docs_items)).contains("Keynote slides")
                && texts(activity.findViewById(R.id.speakers_items)).contains("Dr Lee Chen"));
        // texts joins every text with a newline. The booking button's label is removed so that
        // only the session's own fields are compared.
        assertEquals("Opening keynote\nMain Stage\nHall A\n01 Jun, 2030\n09:30 - 10:30\n",
                texts(activity.findViewById(R.id.collapsing_toolbar)).replace("Book Session\n", ""));
        WebView description = activity.findViewById(R.id.description_data);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Where events are heading"));

        // Tapping the date should open a calendar insert. Other started intents are skipped by
        // returning null until an ACTION_INSERT intent appears.
        activity.findViewById(R.id.session_date_txt).performClick();
        Intent calendar = AppRig.waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && Intent.ACTION_INSERT.equals(next.getAction()) ? next : null;
        });
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Opening keynote", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The same date tap also books the session, recording the signed-in user as an attendee.
        assertEquals(Boolean.TRUE, read("sessions_attendees/session_keynote/user_alex"));

        // Back finishes with RESULT_OK and sets the FromSessionDetail flag the caller checks.
        activity.findViewById(R.id.back_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("FromSessionDetail", false));
    }

    @Test
    public void bookingFromTheSessionScreenWritesTheAttendeeAndShowsWhoIsGoing() throws Exception {
        addPanel(10);
        // Another attendee is already booked, so the members strip has someone to show by
        // initials.
        ref("sessions_attendees/session_panel/user_sam").setValue(true);
        final EventAgendaSessionActivity activity = openSession("session_panel", PANEL);
        AppRig.waitFor(() -> texts(activity.findViewById(R.id.members)).contains("SP"));
        final TextView check = activity.findViewById(R.id.check_item);
        // The label depends on the booking state, which loads later, so the test waits for it to
        // settle before clicking.
        AppRig.waitFor(() -> "Book Session".equals(check.getText().toString()));
        check.performClick();
        // The label changes at once on click, but the database write lands later, hence the wait
        // that follows.
        assertEquals("Booked", check.getText().toString());
        AppRig.waitFor(() -> Boolean.TRUE.equals(read("sessions_attendees/session_panel/user_alex")));
    }

    @Test
    public void aRatingWithACommentIsStoredForTheSession() throws Exception {
        // Feedback forms are turned on for the session, which makes the rating box visible.
        ref("sessions/session_keynote/active_feedback_forms").setValue(true);
        final EventAgendaSessionActivity activity = openSession("session_keynote", "Opening keynote");
        AppRig.waitFor(() -> activity.findViewById(R.id.rate_this_session_box).getVisibility() == View.VISIBLE);
        // Four stars opens a comment dialog. The stored rating is read back as the long 4L, the
        // way database numbers come back.
        activity.findViewById(R.id.four_star).performClick();
        Dialog dialog = AppRig.waitFor(() -> ShadowDialog.getLatestDialog());
        ((EditText) dialog.findViewById(R.id.comment_input)).setText("Clear and inspiring");
        dialog.findViewById(R.id.btn_send).performClick();
        AppRig.waitFor(() -> has("session_ratings", "session_id", "session_keynote", "user_id", "user_alex",
                "rating", 4L, "comment", "Clear and inspiring"));
    }

    @Test
    public void questionsAreSortedByVotesAndCanBeAskedAndVotedFor() throws Exception {
        // Two questions, of which only q_next has a vote, so the expected order is q_next (1 vote)
        // before q_size (0 votes).
        put("session_questions/q_size", "session_id", "session_keynote", "user_id", "user_sam", "question", "How big?",
                "timestamp", 1L);
        put("session_questions/q_next", "session_id", "session_keynote", "user_id", "user_sam", "question", "What next?",
                "timestamp", 2L);
        put("session_question_votes/v1", "session_question_id", "q_next", "user_id", "user_sam");
        final EventAgendaSessionActivity activity = openSession("session_keynote", "Opening keynote");
        // Questions sit on the pager's second page. The list only exists once that page is shown,
        // hence the null check in the wait.
        activity.viewPager.setCurrentItem(1);
        final RecyclerView questions = AppRig.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.questions_list);
            return list != null && list.getChildCount() == 2 ? list : null;
        });
        // The author's name and initials are stripped, leaving the question text and its vote
        // count.
        assertEquals("What next?\n1\n", texts(questions.getChildAt(0)).replace("Sam Patel\n", "").replace("SP\n", ""));
        assertEquals("How big?\n0\n", texts(questions.getChildAt(1)).replace("Sam Patel\n", "").replace("SP\n", ""));

        // Liking the second row should write a vote by the signed-in user for q_size.
        questions.getChildAt(1).findViewById(R.id.like_img).performClick();
        AppRig.waitFor(() -> has("session_question_votes", "session_question_id", "q_size", "user_id", "user_alex"));

        // The floating button opens the ask dialog. Sending it should add the question to the list
        // and to the database.
        activity.fab.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.question_input)).setText("Slides online?");
        ask.findViewById(R.id.btn_send).performClick();
        AppRig.waitFor(() -> texts(questions).contains("Slides online?"));
        assertTrue(has("session_questions", "session_id", "session_keynote", "user_id", "user_alex",
                "question", "Slides online?"));

        // Tapping a question row opens a dialog that shows its text.
        questions.getChildAt(0).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(texts(question.getWindow().getDecorView()).contains("What next?"));
    }
}

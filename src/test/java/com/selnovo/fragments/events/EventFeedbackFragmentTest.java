/*
 * Robolectric tests of an event's feedback form. setUp seeds seven forms, one per question type
 * with order 1 to 7, and four choices tied to the two choice forms. Tests reach the form either as
 * the drawer's Feedback page or through a feedback push that starts EventFeedbackActivity.
 * answerAndSubmit fills every question through its row and taps submit, and assertAnswersStored
 * checks the saved records, so both routes are held to the same answers. Two further tests cover
 * an already submitted form and a push for a hidden page.
 */
package com.selnovo.fragments.events;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventFeedbackActivity;
import com.selnovo.activities.events.EventMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.selnovo.AppRig.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventFeedbackFragmentTest {
    private static final String E = "apps/X97KD1NJGR/public/events_data/summit2030/";

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
        // Seven forms plus a trailing submit row give the eight rows the tests wait for; the
        // submit row is position 7.
        put("feedback_forms", map(
                "f1", map("type", "Instructional Copy", "title", "Your view", "instructional_copy", "Tell us",
                        "order", 1),
                "f2", map("type", "Stars", "title", "Rate the summit", "stars_amount", 5, "order", 2),
                "f3", map("type", "Single Choice", "title", "Come again?", "order", 3),
                "f4", map("type", "Multiple Choice", "title", "What did you like?", "order", 4),
                "f5", map("type", "Slider", "title", "How useful?", "slider_label", "CUSTOM",
                        "slider_custom_label_low", "Not at all", "slider_custom_label_high", "Very",
                        "slider_low_value", 0, "slider_high_value", 10, "slider_steps", 5, "order", 5),
                "f6", map("type", "Text Field", "title", "One word", "order", 6),
                "f7", map("type", "Text Area", "title", "Anything else?", "order", 7)));
        // Each choice points at its form through feedback_form_id: c1 and c2 belong to f3, and c3
        // and c4 belong to f4.
        put("feedback_choices", map(
                "c1", map("feedback_form_id", "f3", "title", "Yes"),
                "c2", map("feedback_form_id", "f3", "title", "No"),
                "c3", map("feedback_form_id", "f4", "title", "Talks"),
                "c4", map("feedback_form_id", "f4", "title", "Workshops")));
    }

    private static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(E + path).setValue(value);
        // Idles after each write so the value is in place before the next step.
        AppRig.idle();
    }

    private static Object read(String path) {
        return AppRig.read(E + path);
    }

    /** The row at the position, scrolled into view and bound. */
    private static View row(final RecyclerView list, final int position) throws Exception {
        // Unlike the feed tests' row helper, this waits until the holder at the position is bound.
        list.scrollToPosition(position);
        return AppRig.waitFor(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    private static void answerAndSubmit(RecyclerView list) throws Exception {
        ViewGroup stars = row(list, 1).findViewById(R.id.rating);
        assertEquals(5, stars.getChildCount());
        // stars_amount 5 gives five stars; tapping the one at index 3, the fourth star, is stored
        // as 4.
        stars.getChildAt(3).findViewById(R.id.star).performClick();
        ViewGroup single = row(list, 2).findViewById(R.id.singlechoice);
        // Child 1 reads No, so child 0 is Yes (c1), which is checked next and stored for f3.
        assertEquals("No", ((TextView) single.getChildAt(1).findViewById(R.id.item_description)).getText());
        ((CompoundButton) single.getChildAt(0).findViewById(R.id.item_rdb)).setChecked(true);
        // The second multiple-choice item, Workshops (c4), is the one checked.
        ViewGroup multi = row(list, 3).findViewById(R.id.multichoice);
        ((CompoundButton) multi.getChildAt(1).findViewById(R.id.item_chb)).setChecked(true);
        View slider = row(list, 4);
        assertEquals("Very", ((TextView) slider.findViewById(R.id.customer_label_positive)).getText());
        // The slider's high custom label and its four range labels come from f5's settings; the
        // progress of 8 set next is stored as 8.
        assertEquals(4, ((ViewGroup) slider.findViewById(R.id.range)).getChildCount());
        ((SeekBar) slider.findViewById(R.id.scale)).setProgress(8);
        ((EditText) row(list, 5).findViewById(R.id.comment)).setText("Inspiring");
        ((EditText) row(list, 6).findViewById(R.id.comment)).setText("More coffee");
        // Row 7 is the submit row after the seven questions.
        row(list, 7).findViewById(R.id.submit).performClick();
    }

    private static void assertAnswersStored() throws Exception {
        // feedback_submitted/<uid> must become true before the answers are read.
        assertEquals(true, AppRig.waitFor(() -> read("feedback_submitted/user_alex")));
        Map<String, Object> byForm = new HashMap<>();
        // Each stored answer is keyed by its form, holding a plain answer value or, for choice
        // forms, the map of chosen choices. The intro form f1 takes no answer, so it is absent.
        for (Object answer : ((Map<?, ?>) read("feedback_answers")).values()) {
            Map<?, ?> fields = (Map<?, ?>) answer;
            assertEquals("user_alex", fields.get("user_id"));
            byForm.put((String) fields.get("feedback_form_id"),
                    fields.containsKey("answer") ? fields.get("answer") : fields.get("feedback_choices"));
        }
        // Whole numbers read back as Long, hence 4L and 8L.
        assertEquals(map("f2", 4L, "f3", map("c1", true), "f4", map("c4", true), "f5", 8L, "f6", "Inspiring",
                "f7", "More coffee"), byForm);
    }

    @Test
    public void formFromTheDrawerIsAnsweredAndSubmitted() throws Exception {
        EventMainActivity activity = AppRig.openEvent("summit2030");
        AppRig.openPage(activity, "Feedback");
        final RecyclerView list = activity.findViewById(R.id.feedback);
        AppRig.waitFor(() -> list.getAdapter().getItemCount() == 8);
        View intro = row(list, 0);
        assertEquals("Your view", ((TextView) intro.findViewById(R.id.header_feedback)).getText().toString());
        assertEquals("Tell us", ((TextView) intro.findViewById(R.id.description)).getText().toString());

        answerAndSubmit(list);

        final View submitted = activity.findViewById(R.id.llSubmitted);
        AppRig.waitFor(() -> submitted.getVisibility() == View.VISIBLE);
        // The message is the word Feedback followed by the submitted string resource.
        assertEquals("Feedback " + activity.getString(R.string.submitted),
                ((TextView) activity.findViewById(R.id.tvSubmitMsg)).getText().toString());
        assertAnswersStored();
    }

    @Test
    public void feedbackPushOpensTheFormScreenWhichSubmitsAndCloses() throws Exception {
        EventMainActivity main = AppRig.openEvent("summit2030");
        HashMap<String, String> push = new HashMap<>();
        push.put("type", "event_feedback");
        // The push handler is expected to start EventFeedbackActivity; Robolectric only records
        // the intent, so the test builds the activity from it.
        main.onNotificationAlertViewClicked(push);
        Intent intent = shadowOf(main).getNextStartedActivity();
        EventFeedbackActivity activity = Robolectric.buildActivity(EventFeedbackActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.feedback);
        AppRig.waitFor(() -> list.getAdapter().getItemCount() == 8);

        answerAndSubmit(list);

        // After submit, the screen finishes with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertAnswersStored();
    }

    @Test
    public void submittedFormShowsItsSubmittedState() throws Exception {
        // With the submitted flag preset, the list stays hidden and only the submitted message
        // shows.
        put("feedback_submitted/user_alex", true);
        EventMainActivity activity = AppRig.openEvent("summit2030");
        AppRig.openPage(activity, "Feedback");
        final View submitted = activity.findViewById(R.id.llSubmitted);
        AppRig.waitFor(() -> submitted.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.feedback).getVisibility());
        assertEquals("Feedback " + activity.getString(R.string.submitted),
                ((TextView) activity.findViewById(R.id.tvSubmitMsg)).getText().toString());
    }

    @Test
    public void feedbackPushForAHiddenPageOnlyTellsItIsGone() throws Exception {
        // With p_feedback hidden, the push starts nothing and shows the item_no_longer_available
        // toast.
        put("pages/p_feedback/visible", false);
        EventMainActivity main = AppRig.openEvent("summit2030");
        HashMap<String, String> push = new HashMap<>();
        push.put("type", "event_feedback");
        main.onNotificationAlertViewClicked(push);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.item_no_longer_available), ShadowToast.getTextOfLatestToast());
    }
}

package com.selnovo.activities.events;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.MultiAutoCompleteTextView;

import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.fragments.events.EventFeedFragment;
import com.selnovo.fragments.events.EventFeedFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import example.api.ApiServer;

import static com.selnovo.fragments.events.EventFeedFragmentTest.E;
import static com.selnovo.fragments.events.EventFeedFragmentTest.openEvent;
import static com.selnovo.fragments.events.EventFeedFragmentTest.openFeed;
import static com.selnovo.fragments.events.EventFeedFragmentTest.texts;
import static com.selnovo.fragments.events.EventFeedFragmentTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventNewPostActivityTest {
    private final EventFeedFragmentTest feedTest = new EventFeedFragmentTest();
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = AppRig.setUp();
        feedTest.setUp();
    }

    @After
    public void tearDown() {
        feedTest.tearDown();
    }

    @Test
    public void postWithMentionShowsInTheOtherUsersFeedAndEditKeepsItsId() throws Exception {
        EventFeedFragment feed = openFeed(openEvent("alex.morgan@example.com"));
        feed.getView().findViewById(R.id.menu_btn).performClick();
        Intent intent = shadowOf(feed.getActivity()).getNextStartedActivity();
        EventNewPostActivity newPost = EventFeedFragmentTest.startOver(EventNewPostActivity.class, intent);
        MultiAutoCompleteTextView input = (MultiAutoCompleteTextView) newPost.findViewById(R.id.new_post);
        AppRig.waitFor(() -> input.getAdapter() != null && input.getAdapter().getCount() == 2);
        // "@Sam Patel" as picking the suggestion leaves it: coloured
        SpannableString text = new SpannableString("See you there @Sam Patel");
        text.setSpan(new ForegroundColorSpan(0xff1e88e5), 14, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        input.setText(text);
        newPost.findViewById(R.id.post).performClick();

        Map<?, ?> posts = (Map<?, ?>) AppRig.waitFor(() -> value(E + "feed"));
        String id = (String) posts.keySet().iterator().next();
        assertEquals("See you there @Sam Patel", value(E + "feed/" + id + "/text"));
        assertEquals("user_alex", value(E + "feed/" + id + "/user_id"));
        assertEquals("@Sam Patel", AppRig.waitFor(() -> value(E + "feed/" + id + "/mentions/user_sam/mention_text")));
        AppRig.waitFor(() -> !api.requests("fcm/notification-mention").isEmpty());
        // the feed notification goes out only for an admin's post
        assertTrue(api.requests("fcm/notification-feed-message").isEmpty());
        AppRig.waitFor(newPost::isFinishing);

        // Sam sees it
        EventFeedFragment samFeed = openFeed(openEvent("sam.patel@example.com"));
        RecyclerView list = (RecyclerView) samFeed.getView().findViewById(R.id.recycler_view);
        AppRig.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(EventFeedFragmentTest.row(list, 0)).toString().contains("See you there @Sam Patel"));

        // Alex edits it: same id, new text
        EventFeedFragmentTest.closeEvent();
        EventFeedFragment alexFeed = openFeed(openEvent("alex.morgan@example.com"));
        RecyclerView alexList = (RecyclerView) alexFeed.getView().findViewById(R.id.recycler_view);
        AppRig.waitFor(() -> alexList.getAdapter().getItemCount() == 1);
        EventFeedFragmentTest.row(alexList, 0).findViewById(R.id.btn_inappropriate).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        EventNewPostActivity edit = EventFeedFragmentTest.startOver(EventNewPostActivity.class,
                shadowOf(alexFeed.getActivity()).getNextStartedActivity());
        MultiAutoCompleteTextView editInput = (MultiAutoCompleteTextView) edit.findViewById(R.id.new_post);
        assertEquals("See you there @Sam Patel", editInput.getText().toString());
        editInput.setText("See you all there");
        edit.findViewById(R.id.post).performClick();
        AppRig.waitFor(() -> "See you all there".equals(value(E + "feed/" + id + "/text")));
        assertEquals(1, ((Map<?, ?>) value(E + "feed")).size());
    }
}

package com.selnovo.activities.events;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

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

import static com.selnovo.fragments.events.EventFeedFragmentTest.E;
import static com.selnovo.fragments.events.EventFeedFragmentTest.mapOf;
import static com.selnovo.fragments.events.EventFeedFragmentTest.ref;
import static com.selnovo.fragments.events.EventFeedFragmentTest.row;
import static com.selnovo.fragments.events.EventFeedFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventPostDetailsActivityTest {
    private final EventFeedFragmentTest feedTest = new EventFeedFragmentTest();

    @Before
    public void setUp() throws Exception {
        feedTest.setUp();
    }

    @After
    public void tearDown() {
        feedTest.tearDown();
    }

    @Test
    public void postTapShowsThePostWithItsComments() throws Exception {
        Map<String, Object> post = EventFeedFragmentTest.post("user_sam", "Sam Patel", "Hello from Sam", 1000L);
        Map<String, Object> comment = mapOf("text", "Welcome everyone");
        comment.put("full_name", "Sam Patel");
        comment.put("user_id", "user_sam");
        post.put("comments", mapOf("c1", comment));
        ref(E + "feed/p1").setValue(post);
        EventFeedFragment feed = EventFeedFragmentTest.openFeed(EventFeedFragmentTest.openEvent("alex.morgan@example.com"));
        RecyclerView list = (RecyclerView) feed.getView().findViewById(R.id.recycler_view);
        AppRig.waitFor(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).findViewById(R.id.cardView).performClick();
        Intent intent = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(EventPostDetailsActivity.class.getName(), intent.getComponent().getClassName());
        EventPostDetailsActivity details = EventFeedFragmentTest.startOver(EventPostDetailsActivity.class, intent);
        AppRig.waitFor(() -> texts(details.findViewById(android.R.id.content)).toString().contains("Hello from Sam"));
        AppRig.waitFor(() -> texts(details.findViewById(android.R.id.content)).toString().contains("Welcome everyone"));
    }
}

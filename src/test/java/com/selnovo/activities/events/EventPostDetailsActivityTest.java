/*
 * Checks that tapping a feed post opens its detail screen showing both the post and its comment.
 * The class borrows the seeded feed and the lifecycle from EventFeedFragmentTest by holding an
 * instance and calling its setUp and tearDown. It then reuses that class's static helpers to find
 * rows, start the recorded activity and collect the screen's text.
 */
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


import static com.selnovo.fragments.events.EventFeedFragmentTest.row;
import static com.selnovo.fragments.events.EventFeedFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventPostDetailsActivityTest {
    /**
     * A plain object, not a runner-managed test, so its setUp and tearDown run only because this
     * class calls them.
     */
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
        EventFeedFragment feed = EventFeedFragmentTest.openFeedWithSamsCommentedPost();
        RecyclerView list = (RecyclerView) feed.getView().findViewById(R.id.recycler_view);

        // Row 0 holds the post; its card is the tap target.
        row(list, 0).findViewById(R.id.cardView).performClick();
        Intent intent = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(EventPostDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // startOver builds the detail activity from the intent the tap recorded.
        EventPostDetailsActivity details = EventFeedFragmentTest.startOver(EventPostDetailsActivity.class, intent);
        // texts collects the text of the whole content view; the post body and the comment are
        // waited for one at a time.
        AppRig.waitFor(() -> texts(details.findViewById(android.R.id.content)).toString().contains("Hello from Sam"));
        AppRig.waitFor(() -> texts(details.findViewById(android.R.id.content)).toString().contains("Welcome everyone"));
    }
}

/*
 * Tests for the comment screen, reusing the setup of EventFeedFragmentTest. setUp and tearDown
 * delegate to an instance of it, so the database seed and the fake API server match the feed
 * tests. The api field is copied from that instance so notification requests can be counted. One
 * test posts a comment containing a mention; the other opens a post whose mention text contains an
 * opening bracket.
 */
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
import static com.selnovo.fragments.events.EventFeedFragmentTest.mapOf;
import static com.selnovo.fragments.events.EventFeedFragmentTest.post;
import static com.selnovo.fragments.events.EventFeedFragmentTest.ref;
import static com.selnovo.fragments.events.EventFeedFragmentTest.row;
import static com.selnovo.fragments.events.EventFeedFragmentTest.texts;
import static com.selnovo.fragments.events.EventFeedFragmentTest.value;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventCommentActivityTest {
    private final EventFeedFragmentTest feedTest = new EventFeedFragmentTest();
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        feedTest.setUp();
        // Read after feedTest.setUp, because that is where the instance assigns its api.
        api = feedTest.api;
    }

    @After
    public void tearDown() {
        feedTest.tearDown();
    }

    @Test
    public void commentWithMentionIsWrittenNotifiedAndShown() throws Exception {
        EventFeedFragment feed = EventFeedFragmentTest.openFeedWithSamsCommentedPost();
        RecyclerView list = (RecyclerView) feed.getView().findViewById(R.id.recycler_view);

        // The first row's comment icon starts the comment screen, which startOver then builds from
        // that intent.
        row(list, 0).findViewById(R.id.comment_img).performClick();
        Intent intent = shadowOf(feed.getActivity()).getNextStartedActivity();
        EventCommentActivity comments = EventFeedFragmentTest.startOver(EventCommentActivity.class, intent);
        RecyclerView rv = (RecyclerView) comments.findViewById(R.id.rvComments);
        AppRig.waitFor(() -> texts(rv).toString().contains("Welcome everyone"));

        // "@Sam Patel" as picking the suggestion leaves it: coloured
        MultiAutoCompleteTextView input = (MultiAutoCompleteTextView) comments.findViewById(R.id.new_comment);
        SpannableString text = new SpannableString("Thanks @Sam Patel");
        // The span covers the mention. "Thanks " is 7 characters and "@Sam Patel" is 10, so the
        // colour runs from index 7 to the exclusive end 17.
        text.setSpan(new ForegroundColorSpan(0xff1e88e5), 7, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The suggestion adapter is filled asynchronously, so the test waits until it holds two
        // entries before setting the text.
        AppRig.waitFor(() -> input.getAdapter() != null && input.getAdapter().getCount() == 2);
        input.setText(text);
        comments.findViewById(R.id.tvPost).performClick();

        // The post is seeded with comment c1. Two keys means the new comment has arrived, and the
        // loop takes the key that is not c1.
        AppRig.waitFor(() -> ((Map<?, ?>) value(E + "feed/p1/comments")).size() == 2);
        String key = null;
        for (Object k : ((Map<?, ?>) value(E + "feed/p1/comments")).keySet()) {
            if (!"c1".equals(k)) {
                key = (String) k;
            }
        }
        assertEquals("Thanks @Sam Patel", value(E + "feed/p1/comments/" + key + "/text"));
        // The mention is stored under the mentioned user's id, with exactly the text the span
        // covered.
        assertEquals("@Sam Patel", value(E + "feed/p1/comments/" + key + "/mentions/user_sam/mention_text"));
        // Posting should call both the comment-notification and the mention-notification
        // endpoints.
        AppRig.waitFor(() -> !api.requests("fcm/notification-feed-message-comment").isEmpty());
        AppRig.waitFor(() -> !api.requests("fcm/notification-mention").isEmpty());
        AppRig.waitFor(() -> texts(rv).toString().contains("Thanks @Sam Patel"));

    }

    @Test
    public void postMentioningANameWithABracketIsShown() throws Exception {
        // The mention text holds an unmatched "(". The test checks that the post text still
        // appears in full on the comment screen.
        Map<String, Object> post = post("user_sam", "Sam Patel", "Thanks @Ann (PM", 1000L);
        post.put("mentions", mapOf("user_ann", mapOf("mention_text", "@Ann (PM")));
        ref(E + "feed/p1").setValue(post);
        EventFeedFragment feed = EventFeedFragmentTest.openFeed(EventFeedFragmentTest.openEvent("alex.morgan@example.com"));
        RecyclerView list = (RecyclerView) feed.getView().findViewById(R.id.recycler_view);
        // The feed has exactly one post, so the wait ends once it is listed.
        AppRig.waitFor(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).findViewById(R.id.comment_img).performClick();
        Intent intent = shadowOf(feed.getActivity()).getNextStartedActivity();
        EventCommentActivity comments = EventFeedFragmentTest.startOver(EventCommentActivity.class, intent);
        AppRig.waitFor(() -> texts(comments.findViewById(R.id.post_text)).toString().contains("Thanks @Ann (PM"));
    }
}

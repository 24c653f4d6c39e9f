/*
 * Robolectric tests of an event's feed, plus public static helpers that other screen tests reuse.
 * Each test seeds posts under E + "feed/" with the Firebase client and opens the event through
 * AppRig. It then taps the drawer's Feed row and drives the RecyclerView, checking the adapter's
 * data and the database values read back through value. The static controller holds at most one
 * open event activity: openEvent destroys any earlier one, startOver pauses and stops it beneath a
 * new screen, and tearDown destroys it after every test. The Vimeo server starts once per JVM, and
 * its URL is published through a system property.
 */
package com.selnovo.fragments.events;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.activities.events.EventPostDetailsActivity;
import com.selnovo.activities.viewers.FullVideoViewerActivity;
import com.selnovo.adapters.EventFeedAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import example.api.ApiServer;
import example.vimeo.VimeoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventFeedFragmentTest {
    static final String APP = "apps/X97KD1NJGR/";
    /**
     * Both prefixes end in a slash, so a child name appends directly, as in E + "feed/p1".
     */
    public static final String E = APP + "public/events_data/summit2030/";
    /**
     * Static, so one server serves every test in the JVM; it is created by the first setUp.
     */
    private static VimeoServer vimeo;
    /**
     * The event activity currently open, or null once closeEvent has run.
     */
    private static ActivityController<EventMainActivity> controller;
    /** The REST stand-in, for the screens that build on the feed's set-up. */
    public ApiServer api;

    @Before
    public void setUp() throws Exception {
        api = AppRig.setUp();
        // Only the first test starts the server and sets the property; later tests reuse both.
        if (vimeo == null) {
            vimeo = new VimeoServer();
            System.setProperty("selnovo.vimeo.url", vimeo.start());
        }
    }

    @After
    public void tearDown() {
        // Destroys the event activity so the next test does not inherit it through the static
        // field.
        closeEvent();
    }

    @Test
    public void feedShowsPostsLikesPreviewsPinnedVideoAndDeletes() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress below.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/summit", exchange -> {
            // The page is built per request with the server's own port, so its og:image points
            // back at this server; its title is what the link preview is expected to show.
            byte[] page = ("<html><head><title>Summit venue</title><meta property=\"og:image\" content=\"http://127.0.0.1:"
                    + exchange.getLocalAddress().getPort() + "/venue.png\"></head><body>Venue</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count, and closing the body in try-with-resources ends
            // the exchange.
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        site.start();
        String link = "http://127.0.0.1:" + site.getAddress().getPort() + "/summit";
        vimeo.addVideo(76979871L, "Welcome", "http://127.0.0.1:1/thumb.jpg");
        Map<String, Object> welcome = new HashMap<>();
        welcome.put("post_copy", "Welcome to the summit");
        welcome.put("post_title", "SelnoVo Events");
        welcome.put("post_video_url", "https://vimeo.com/76979871");
        // Another user is already marked as watched, so the signed-in user starts with no entry
        // under post_video_user.
        welcome.put("post_video_user", mapOf("user_sam", mapOf("watched", true)));
        ref(APP + "public/induction/welcome_post").setValue(welcome);
        // created_at values of 1000, 2000 and 3000 give the newest-first order p3 p2 p1, which is
        // asserted once the three posts load.
        ref(E + "feed/p1").setValue(post("user_sam", "Sam Patel", "Hello from Sam", 1000L));
        ref(E + "feed/p2").setValue(post("user_alex", "Alex Morgan", "My own post", 2000L));
        Map<String, Object> withLink = post("user_sam", "Sam Patel", "Venue: " + link, 3000L);
        // Only p3 turns url_preview on, replacing the false that post sets.
        withLink.put("url_preview", true);
        ref(E + "feed/p3").setValue(withLink);

        EventFeedFragment feed = openFeed(openEvent("alex.morgan@example.com"));
        RecyclerView list = (RecyclerView) feed.getView().findViewById(R.id.recycler_view);
        EventFeedAdapter adapter = (EventFeedAdapter) list.getAdapter();
        AppRig.waitFor(() -> adapter.getItemCount() == 3);
        assertEquals("p3 p2 p1", ids(adapter));

        // link preview read from the linked page
        AppRig.waitFor(() -> texts(row(list, 0)).contains("Summit venue"));

        // pinned welcome video: oEmbed answered by the Vimeo stand-in; a tap marks it watched
        View pinned = feed.getView().findViewById(R.id.llPinnedPost);
        AppRig.waitFor(() -> pinned.getVisibility() == View.VISIBLE);
        assertTrue(texts(pinned).contains("Welcome to the summit"));
        pinned.findViewById(R.id.flVideo).performClick();
        Intent video = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(FullVideoViewerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getExtras().toString().contains("76979871"));
        // The tap records watched=true under the signed-in user's key, and the test waits for the
        // database to hold it.
        assertEquals(true, AppRig.waitFor(() -> value(APP + "public/induction/welcome_post/post_video_user/user_alex/watched")));
        // Run between the watched mark and the close tap.
        settle();
        pinned.findViewById(R.id.btn_close).performClick();
        // Closing records removed=true for the same user, after which the pinned card is hidden.
        assertEquals(true, AppRig.waitFor(() -> value(APP + "public/induction/welcome_post/post_video_user/user_alex/removed")));
        AppRig.waitFor(() -> pinned.getVisibility() == View.GONE);

        // like Sam's post, then unlike it
        row(list, 2).findViewById(R.id.like_img).performClick();
        // Row 2 is p1, the oldest post. A like writes likes/<uid>=true and a likes_by_user entry,
        // and it sends a like notification request that api records.
        AppRig.waitFor(() -> value(E + "feed/p1/likes/user_alex"));
        assertTrue(value(E + "feed/p1/likes_by_user/user_alex") != null);
        AppRig.waitFor(() -> !api.requests("fcm/notification-feed-message-like").isEmpty());
        // Waits until the adapter's copy shows the like, so the second tap acts on the liked state
        // and removes it.
        AppRig.waitFor(() -> adapter.data.get(2).getLikes().containsKey("user_alex"));
        row(list, 2).findViewById(R.id.like_img).performClick();
        // With only this one like, the whole likes node is removed and reads back as null.
        AppRig.waitFor(() -> value(E + "feed/p1/likes") == null);

        // a tap on the card opens the post's details
        row(list, 2).findViewById(R.id.cardView).performClick();
        Intent details = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(EventPostDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getExtras().toString().contains("p1"));

        // delete own post
        row(list, 1).findViewById(R.id.btn_inappropriate).performClick();
        // Row 1 is p2, the signed-in user's own post, so the sheet shows the delete button; for
        // another user's post, the next test expects it hidden.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_delete).getVisibility());
        sheet.findViewById(R.id.btn_delete).performClick();
        // Deleting removes the post's node, and the adapter then drops it, leaving p3 p1.
        AppRig.waitFor(() -> value(E + "feed/p2") == null);
        AppRig.waitFor(() -> "p3 p1".equals(ids(adapter)));
        // Stopped with no delay; this is reached only when every assertion above has passed.
        site.stop(0);
    }

    @Test
    public void reportOnceThenBlockHidesTheAuthorsPosts() throws Exception {
        ref(E + "feed/p1").setValue(post("user_sam", "Sam Patel", "Hello from Sam", 1000L));
        ref(E + "feed/p2").setValue(post("user_alex", "Alex Morgan", "My own post", 2000L));
        EventFeedFragment feed = openFeed(openEvent("alex.morgan@example.com"));
        RecyclerView list = (RecyclerView) feed.getView().findViewById(R.id.recycler_view);
        EventFeedAdapter adapter = (EventFeedAdapter) list.getAdapter();
        AppRig.waitFor(() -> adapter.getItemCount() == 2);

        // Row 1 is p1, written by another user, so the sheet offers no delete button.
        row(list, 1).findViewById(R.id.btn_inappropriate).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_delete).getVisibility());
        sheet.findViewById(R.id.btn_flag).performClick();
        // Flagging first shows a confirmation dialog; the complaint is stored only after its OK.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(feed.getString(R.string.complaint_confirm_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The complaint is kept under complaints/<uid> of the reported post.
        assertEquals(true, AppRig.waitFor(() -> value(E + "feed/p1/complaints/user_alex")));
        AppRig.waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(feed.getString(R.string.complaint_added)));
        // Waits until the adapter's copy holds the complaint before reporting again.
        AppRig.waitFor(() -> !adapter.data.get(1).getComplaints().isEmpty());

        // a second report is refused
        row(list, 1).findViewById(R.id.btn_inappropriate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_flag).performClick();
        // A second report shows complaint_sent instead of the confirmation.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(feed.getString(R.string.complaint_sent)));

        row(list, 1).findViewById(R.id.btn_inappropriate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_block).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The block is stored as block_user/<blocker>/block_user_id/<blocked>=true; afterwards
        // only the signed-in user's own post p2 remains.
        assertEquals(true, AppRig.waitFor(() -> value(E + "block_user/user_alex/block_user_id/user_sam")));
        AppRig.waitFor(() -> "p2".equals(ids(adapter)));
    }

    @Test
    public void moreOfTheFeedLoadsAsTheListScrolls() throws Exception {
        // Seeds 25 posts, p101 to p125, with created_at i*1000, so p125 (Post 25) is the newest
        // and p101 (Post 1) the oldest.
        for (int i = 1; i <= 25; i++) {
            ref(E + "feed/p" + (100 + i)).setValue(post("user_sam", "Sam Patel", "Post " + i, i * 1000L));
        }
        EventFeedFragment feed = openFeed(openEvent("alex.morgan@example.com"));
        RecyclerView list = (RecyclerView) feed.getView().findViewById(R.id.recycler_view);
        // The first load shows 20 of the 25 posts.
        AppRig.waitFor(() -> list.getAdapter().getItemCount() == 20);
        final List<String> inserted = new ArrayList<>();
        // Registered after the first page, so only insertions from the next load are recorded.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        // The scroll reaches the last loaded row, 19; the test then expects the other five posts
        // to load.
        list.scrollToPosition(19);
        AppRig.waitFor(() -> list.getAdapter().getItemCount() == 25);
        // Advances the main looper's clock by two seconds so delayed tasks posted for the new rows
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // List.contains compares whole strings, so Post 10 to Post 19 do not match; row 24 is the
        // oldest post.
        assertTrue(texts(row(list, 24)).contains("Post 1"));
        // the five revealed rows are reported where they were added
        assertEquals("[20+5]", inserted.toString());
    }

    @Test
    public void aRowReboundWithinTheSecondShowsOnlyItsOwnPostsLikes() throws Exception {
        // p1 carries two likes with their names, so its like text is expected to end with " and 1
        // others".
        Map<String, Object> liked = post("user_sam", "Sam Patel", "Hello from Sam", 1000L);
        Map<String, Object> likes = mapOf("user_kim", true);
        likes.put("user_lee", true);
        Map<String, Object> likers = mapOf("user_kim", "Kim Ito");
        likers.put("user_lee", "Lee Chan");
        liked.put("likes", likes);
        liked.put("likes_by_user", likers);
        ref(E + "feed/p1").setValue(liked);
        EventFeedFragment feed = openFeed(openEvent("alex.morgan@example.com"));
        RecyclerView list = (RecyclerView) feed.getView().findViewById(R.id.recycler_view);
        EventFeedAdapter adapter = (EventFeedAdapter) list.getAdapter();
        AppRig.waitFor(() -> adapter.getItemCount() == 1);

        // a newer post is shown, and takes the first row, before the liked post's delayed name text
        Map<String, Object> newer = post("user_kim", "Kim Ito", "Newer post", 2000L);
        // The newer post has a single like, which its row is expected to show as 1.
        newer.put("likes", mapOf("user_sam", true));
        ref(E + "feed/p2").setValue(newer);
        View label = feed.getView().findViewById(R.id.new_post_label);
        // The label appears for a post newer than those shown, and tapping it moves p2 into the
        // first row.
        AppRig.waitFor(() -> label.getVisibility() == View.VISIBLE);
        label.performClick();
        AppRig.idle();
        assertEquals("p2 p1", ids(adapter));
        // Lets the delayed like-text work finish; row 0 must then show p2's own count, not text
        // computed for p1 before the rows shifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.tvLikeUser)).getText().toString());
        assertTrue(((TextView) row(list, 1).findViewById(R.id.tvLikeUser)).getText().toString().endsWith(" and 1 others"));
    }

    // ------------------------------------------------------------------------------------------

    public static DatabaseReference ref(String path) {
        // A path with slashes addresses a nested child from the database root.
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The database value at path, as the server holds it (null when none). */
    public static Object value(String path) {
        return AppRig.read(path);
    }

    /**
     * Returns a mutable HashMap so callers can add more keys.
     */
    public static Map<String, Object> mapOf(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Holds every field a feed post needs here; url_preview defaults to false, and created_at
     * orders the feed newest first.
     */
    public static Map<String, Object> post(String uid, String name, String text, long createdAt) {
        Map<String, Object> post = new HashMap<>();
        post.put("user_id", uid);
        post.put("full_name", name);
        post.put("text", text);
        post.put("created_at", createdAt);
        post.put("url_preview", false);
        return post;
    }

    /** Signs in through the splash, then opens summit2030 as the event list does. */
    public static EventMainActivity openEvent(String email) throws Exception {
        closeEvent();
        controller = AppRig.openEvent(email, "summit2030");
        return controller.get();
    }

    /** Sam's post p1 with his comment, shown in Alex's feed. */
    public static EventFeedFragment openFeedWithSamsCommentedPost() throws Exception {
        // Post p1 holds one comment keyed c1, and the method returns once the feed shows that
        // single post.
        Map<String, Object> post = post("user_sam", "Sam Patel", "Hello from Sam", 1000L);
        Map<String, Object> comment = mapOf("text", "Welcome everyone");
        comment.put("full_name", "Sam Patel");
        comment.put("user_id", "user_sam");
        post.put("comments", mapOf("c1", comment));
        ref(E + "feed/p1").setValue(post);
        EventFeedFragment feed = openFeed(openEvent("alex.morgan@example.com"));
        RecyclerView list = (RecyclerView) feed.getView().findViewById(R.id.recycler_view);
        AppRig.waitFor(() -> list.getAdapter().getItemCount() == 1);
        return feed;
    }

    /** Starts the screen of the intent over the event screen, which pauses and stops as on a phone. */
    public static <T extends android.app.Activity> T startOver(Class<T> type, Intent intent) {
        // Pausing, building the next screen, then stopping the event screen is the order Android
        // uses when one activity covers another. This needs openEvent to have run, because
        // controller is otherwise null.
        controller.pause();
        T next = Robolectric.buildActivity(type, intent).setup().get();
        controller.stop();
        return next;
    }

    /** Leaves the event screen, as back does, so the event's data is released. */
    public static void closeEvent() {
        // The null check lets tearDown run after tests that never opened an event; idling
        // afterwards runs work posted during destruction.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
            AppRig.idle();
        }
    }

    /** Opens the drawer and taps the feed's row. */
    public static EventFeedFragment openFeed(final EventMainActivity main) throws Exception {
        final ViewGroup menu = (ViewGroup) main.findViewById(R.id.menu_items);
        // Menu rows are filled in asynchronously, so this waits for at least one row before the
        // loop below.
        AppRig.waitFor(() -> menu.getChildCount() > 0);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(main.findViewById(R.id.menu), false);
        AppRig.idle();
        // Every row labelled Feed is clicked, with no break after the first match.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if ("Feed".contentEquals(((TextView) row.findViewById(R.id.about_event_tv)).getText())) {
                row.performClick();
            }
        }
        // The supplier yields null until fragment_place holds an EventFeedFragment, then returns
        // that fragment.
        return (EventFeedFragment) AppRig.waitFor(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_place) instanceof EventFeedFragment
                ? main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) : null);
    }

    /** Lets background calls (the oEmbed request after a mark) finish, so their answers come in order. */
    static void settle() throws Exception {
        // Twenty-five rounds of 20 ms give about half a second of real time, with the main looper
        // idled after each sleep.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            AppRig.idle();
        }
    }

    public static View row(RecyclerView list, int position) {
        // Scrolls first so the row is laid out and bound. Unlike the Feedback test's helper, this
        // does not wait, and it returns null when no holder is bound yet.
        list.scrollToPosition(position);
        AppRig.idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String ids(EventFeedAdapter adapter) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Ids are joined by single spaces in adapter order, for example p3 p2 p1; an empty
            // adapter gives an empty string.
            ids.append(i == 0 ? "" : " ").append(adapter.data.get(i).getPost_id());
        }
        return ids.toString();
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Collects the non-empty text of visible TextViews depth first; an invisible or gone group
        // is skipped with all its children, and buttons and edit fields count as TextViews.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}

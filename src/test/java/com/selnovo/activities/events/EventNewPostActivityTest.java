/*
 * Robolectric tests of writing feed posts for the event: a filtered camera photo with a mention,
 * editing an existing post, a gallery video, and sharing to Twitter. Setup and teardown are handed
 * to an EventFeedFragmentTest instance, whose static helpers open an event as a given user, open
 * its feed, start screens, and read or write database values under its E path. A local S3 server
 * is started lazily on first use and kept in static fields for the rest of the class. Its address
 * reaches the app through a system property that teardown clears. Each test drives the screens by
 * clicks, then waits on the database, the API server's recorded requests or stored files for the
 * outcome.
 */
package com.selnovo.activities.events;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.adapters.EventFeedAdapter;
import com.selnovo.models.db.PostVideo;
import com.selnovo.fragments.events.EventFeedFragment;
import com.selnovo.fragments.events.EventFeedFragmentTest;
import com.selnovo.preferences.AuthPreferences;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.services.StatusesService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import example.api.ApiServer;
import example.s3.S3Server;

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
    /**
     * The feed test's setup and helpers are reused, so both classes prepare the same rig and
     * event.
     */
    private final EventFeedFragmentTest feedTest = new EventFeedFragmentTest();
    /**
     * Static so that the server started by the first photo test is reused rather than started
     * again on later runs.
     */
    private static S3Server s3;
    private static String s3Url;
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        feedTest.setUp();
        // The API server is taken from the feed test's setup, so both see the same recorded
        // requests.
        api = feedTest.api;
    }

    @After
    public void tearDown() {
        feedTest.tearDown();
        // Clears the storage address so that tests that never set it do not inherit it.
        System.clearProperty("selnovo.s3.url");
    }

    @Test
    public void photoPostWithAMentionShowsInTheOtherUsersFeedWithTheirLikeAndComment() throws Exception {
        if (s3 == null) {
            s3 = new S3Server();
            s3Url = s3.start();
        }
        // The stored picture URL is expected to start with this local server's address.
        System.setProperty("selnovo.s3.url", s3Url);
        // Seeds one graphic filter, so the filter screen has something to offer.
        EventFeedFragmentTest.ref(E + "filters/f1").setValue(filter("http://127.0.0.1/frame.png", "graphic"));
        EventFeedFragment feed = openFeed(openEvent("alex.morgan@example.com"));
        feed.getView().findViewById(R.id.menu_btn).performClick();
        // menu_btn starts the new post screen; the feed test's startOver builds that screen from
        // the intent the feed sent.
        EventNewPostActivity newPost = EventFeedFragmentTest.startOver(EventNewPostActivity.class,
                shadowOf(feed.getActivity()).getNextStartedActivity());
        AppRig.idle();
        takePhotoThroughTheFilter(newPost);
        MultiAutoCompleteTextView input = (MultiAutoCompleteTextView) newPost.findViewById(R.id.new_post);
        // The mention suggestions must be loaded, with two entries, before text is typed, or the
        // mention could not be resolved.
        AppRig.waitFor(() -> input.getAdapter() != null && input.getAdapter().getCount() == 2);
        // "@Sam Patel" as picking the suggestion leaves it: coloured
        SpannableString text = new SpannableString("Stage view @Sam Patel");
        // The span covers characters 11 to 21: "Stage view " is 11 characters long and "@Sam
        // Patel" is 10, so it marks exactly the mention.
        text.setSpan(new ForegroundColorSpan(0xff1e88e5), 11, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        input.setText(text);
        newPost.findViewById(R.id.post).performClick();

        Map<?, ?> posts = (Map<?, ?>) AppRig.waitFor(() -> value(E + "feed"));
        // The feed was empty before, so the first key is the new post.
        String id = (String) posts.keySet().iterator().next();
        Map<?, ?> pic = (Map<?, ?>) ((Map<?, ?>) AppRig.waitFor(() -> value(E + "feed/" + id + "/pictures")))
                .values().iterator().next();
        // Of the picture's values, the test keeps the first string that points at the local S3
        // server.
        String url = (String) pic.values().stream().filter(v -> v instanceof String && ((String) v).startsWith(s3Url))
                .findFirst().get();
        // The object sits in example-media-bucket, under a key that starts with the poster's user
        // id.
        assertTrue(url, url.startsWith(s3Url + "/example-media-bucket/user_alex_"));
        // The key is the text after the last slash; the stored object must not be empty.
        assertTrue(s3.getObject("example-media-bucket", url.substring(url.lastIndexOf('/') + 1)).length > 0);
        assertEquals("Stage view @Sam Patel", value(E + "feed/" + id + "/text"));
        // The mention is saved under the mentioned user's id with its text as typed.
        assertEquals("@Sam Patel", AppRig.waitFor(() -> value(E + "feed/" + id + "/mentions/user_sam/mention_text")));
        AppRig.waitFor(() -> !api.requests("fcm/notification-mention").isEmpty());
        // the feed notification goes out only for an admin's post
        assertTrue(api.requests("fcm/notification-feed-message").isEmpty());
        // The screen finishes once the post is saved.
        AppRig.waitFor(newPost::isFinishing);

        // Sam sees it with its photo, likes it and comments
        EventFeedFragment samFeed = openFeed(openEvent("sam.patel@example.com"));
        RecyclerView list = (RecyclerView) samFeed.getView().findViewById(R.id.recycler_view);
        EventFeedAdapter adapter = (EventFeedAdapter) list.getAdapter();
        AppRig.waitFor(() -> adapter.getItemCount() == 1);
        assertTrue(texts(EventFeedFragmentTest.row(list, 0)).toString().contains("Stage view @Sam Patel"));
        // Sam's adapter shows the same picture URL that was written to the database.
        assertEquals(url, adapter.data.get(0).getPictures().get(0).getPictureUrl());
        EventFeedFragmentTest.row(list, 0).findViewById(R.id.like_img).performClick();
        // Waits until Sam's like is recorded under the post's likes.
        AppRig.waitFor(() -> value(E + "feed/" + id + "/likes/user_sam"));
        EventFeedFragmentTest.row(list, 0).findViewById(R.id.comment_img).performClick();
        EventCommentActivity comments = EventFeedFragmentTest.startOver(EventCommentActivity.class,
                shadowOf(samFeed.getActivity()).getNextStartedActivity());
        ((MultiAutoCompleteTextView) comments.findViewById(R.id.new_comment)).setText("Great shot");
        comments.findViewById(R.id.tvPost).performClick();
        Map<?, ?> comment = (Map<?, ?>) AppRig.waitFor(() -> (Map<?, ?>) value(E + "feed/" + id + "/comments"))
                .values().iterator().next();
        // Text and author are joined into one string, so both are checked in a single assertion.
        assertEquals("Great shot user_sam", comment.get("text") + " " + comment.get("user_id"));
    }

    @Test
    public void editingAPostKeepsItsId() throws Exception {
        Map<String, Object> post = EventFeedFragmentTest.post("user_alex", "Alex Morgan", "See you there", 1000L);
        // Complaints from two users are seeded to check that editing leaves them in place.
        post.put("complaints", AppRig.map("user_sam", true, "user_kim", true));
        EventFeedFragmentTest.ref(E + "feed/p1").setValue(post);
        EventFeedFragment alexFeed = openFeed(openEvent("alex.morgan@example.com"));
        RecyclerView alexList = (RecyclerView) alexFeed.getView().findViewById(R.id.recycler_view);
        AppRig.waitFor(() -> alexList.getAdapter().getItemCount() == 1);
        EventFeedFragmentTest.row(alexList, 0).findViewById(R.id.btn_inappropriate).performClick();
        // Editing is reached through the post's options button and the edit button in the dialog
        // it opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit).performClick();
        EventNewPostActivity edit = EventFeedFragmentTest.startOver(EventNewPostActivity.class,
                shadowOf(alexFeed.getActivity()).getNextStartedActivity());
        MultiAutoCompleteTextView editInput = (MultiAutoCompleteTextView) edit.findViewById(R.id.new_post);
        // The edit screen opens already filled with the post's current text.
        assertEquals("See you there", editInput.getText().toString());
        editInput.setText("See you all there");
        edit.findViewById(R.id.post).performClick();
        AppRig.waitFor(() -> "See you all there".equals(value(E + "feed/p1/text")));
        // Still one post, so the edit rewrote p1 rather than adding a new id.
        assertEquals(1, ((Map<?, ?>) value(E + "feed")).size());
        // Fields the edit screen does not show are kept as they were.
        assertEquals(AppRig.map("user_sam", true, "user_kim", true), value(E + "feed/p1/complaints"));
    }

    @Test
    public void videoGoesToStorageWithItsThumbnailAndIntoThePost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        EventFeedFragment feed = openFeed(openEvent("alex.morgan@example.com"));
        feed.getView().findViewById(R.id.menu_btn).performClick();
        EventNewPostActivity newPost = EventFeedFragmentTest.startOver(EventNewPostActivity.class,
                shadowOf(feed.getActivity()).getNextStartedActivity());
        AppRig.idle();
        newPost.findViewById(R.id.camera).performClick();
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The second entry of the camera dialog leads to picking a clip, while the first, used in
        // the photo helper, takes a photo.
        actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1);
        Intent picker = shadowOf(newPost).getNextStartedActivityForResult().intent;

        // a five-second 320x240 clip picked from the gallery
        File clip = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // The clip's bytes are only text; the shadow retriever supplies its metadata, and the
            // test later compares these exact bytes with the stored file.
            out.write("not really a video".getBytes("US-ASCII"));
        }
        Uri uri = Uri.fromFile(clip);
        // The same metadata is registered for the content URI and for the file path, so the
        // retriever finds it whichever way the app opens the clip.
        for (DataSource source : new DataSource[]{DataSource.toDataSource(app, uri), DataSource.toDataSource(clip.getPath())}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        }
        // The frame is registered at 2,500,000 µs, halfway through the 5000 ms duration given
        // above.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 2500000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // Unlike the camera, the picker returns the chosen clip as the result's data URI.
        shadowOf(newPost).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // the post button is back once the thumbnail is stored
        AppRig.waitFor(() -> newPost.findViewById(R.id.post).isEnabled());
        ((MultiAutoCompleteTextView) newPost.findViewById(R.id.new_post)).setText("Keynote clip");
        newPost.findViewById(R.id.post).performClick();

        Map<?, ?> posts = (Map<?, ?>) AppRig.waitFor(() -> value(E + "feed"));
        // The feed was empty, so the first key is the new post.
        String id = (String) posts.keySet().iterator().next();
        Map<?, ?> video = (Map<?, ?>) ((Map<?, ?>) AppRig.waitFor(() -> value(E + "feed/" + id + "/videos")))
                .values().iterator().next();
        assertEquals("Keynote clip", value(E + "feed/" + id + "/text"));
        String videoUrl = (String) video.get(PostVideo.VIDEO_URL);
        assertTrue(videoUrl, videoUrl.contains("/videos/user_alex"));
        // The video URL's path is readable as a local file, and it must hold exactly the bytes
        // written to the clip.
        assertEquals("not really a video", new String(java.nio.file.Files.readAllBytes(
                new File(Uri.parse(videoUrl).getPath()).toPath()), "US-ASCII"));
        // The thumbnail is stored under a videos_thumbnail path for the same user.
        assertTrue(video.toString(), video.toString().contains("/videos_thumbnail/user_alex"));
    }

    /** Image from the camera: the camera app writes the file the app asked for, the filter screen hands it back. */
    private static void takePhotoThroughTheFilter(EventNewPostActivity newPost) throws Exception {
        // Camera and storage permissions are granted first, so the camera tap goes straight to the
        // chooser.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppRig.installCameraApp();
        newPost.findViewById(R.id.camera).performClick();
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0);

        Intent chooser = shadowOf(newPost).getNextStartedActivityForResult().intent;
        // The first of the chooser's initial intents is the capture intent; its EXTRA_OUTPUT names
        // the file to write.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The target directory may not exist yet, so it is created before the write.
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data is returned because the image is already in the requested file.
        shadowOf(newPost).receiveResult(chooser, Activity.RESULT_OK, null);

        // Returning the photo makes the new post screen start the filter screen for a result.
        Intent filterIntent = shadowOf(newPost).getNextStartedActivityForResult().intent;
        assertEquals(EventPostFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        EventPostFilterActivity filterScreen = Robolectric.buildActivity(EventPostFilterActivity.class, filterIntent)
                .setup().get();
        ImageView picture = (ImageView) filterScreen.findViewById(R.id.image);
        // Done is tapped only after the image has loaded into the filter screen.
        AppRig.waitFor(() -> picture.getDrawable() != null);
        filterScreen.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filterScreen).getResultCode());
        // The filter screen's own result intent is passed back to the new post screen, as the
        // system would do.
        shadowOf(newPost).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filterScreen).getResultIntent());
        LinearLayout photos = (LinearLayout) newPost.findViewById(R.id.photos_list);
        // One thumbnail in the photo strip means the filtered image is attached.
        AppRig.waitFor(() -> photos.getChildCount() == 1);
    }

    @Test
    public void postIsSharedToTwitterWhenItsButtonIsOn() throws Exception {
        // Kept outside the try block so that the finally block can clear the stored token.
        AuthPreferences auth = new AuthPreferences(RuntimeEnvironment.getApplication());
        try {
            EventFeedFragment feed = openFeed(openEvent("alex.morgan@example.com"));
            feed.getView().findViewById(R.id.menu_btn).performClick();
            EventNewPostActivity newPost = EventFeedFragmentTest.startOver(EventNewPostActivity.class,
                    shadowOf(feed.getActivity()).getNextStartedActivity());
            newPost.findViewById(R.id.twitter).performClick();
            // Tapping the button signs the user in; the token being stored shows that sign-in
            // finished.
            AppRig.waitFor(() -> auth.getTwitterToken() != null);
            // The button stays activated after sign-in, so the post will also be sent as a tweet.
            assertTrue(newPost.findViewById(R.id.twitter).isActivated());
            ((MultiAutoCompleteTextView) newPost.findViewById(R.id.new_post)).setText("Keynote starts now");
            newPost.findViewById(R.id.post).performClick();
            StatusesService statuses = TwitterCore.getInstance().getApiClient().getStatusesService();
            // The statuses service keeps a list of the tweets it posted, and the test reads the
            // post's text back from it.
            AppRig.waitFor(() -> !statuses.getPostedTweets().isEmpty());
            assertEquals("Keynote starts now", statuses.getPostedTweets().get(0).text);
        } finally {
            // Both the stored token and the active session are cleared, so later tests start
            // signed out even if this one fails.
            auth.clearTwitterAuth();
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
        }
    }

    /**
     * Builds a filter entry with its image URL and type, in the form written under the event's
     * filters path.
     */
    private static Map<String, Object> filter(String url, String type) {
        Map<String, Object> filter = EventFeedFragmentTest.mapOf("url", url);
        filter.put("type", type);
        return filter;
    }
}

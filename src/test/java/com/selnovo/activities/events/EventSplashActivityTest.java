/*
 * Checks that opening an event from the home list passes through a splash screen when the event
 * has a splash image. The test points the event's app_splashscreen at a picture file on disk and
 * taps the event in the home screen's my-events list. It then starts the splash from the recorded
 * intent and advances the main looper to reach the hand-off to the event screen. The helpers come
 * from AppMainEventsActivityTest and AppProfileDetailsActivityTest, and closeScreens runs after
 * each test.
 */
package com.selnovo.activities.events;

import android.os.Looper;
import android.widget.ImageView;

import com.selnovo.AppRig;
import com.selnovo.R;
import com.selnovo.activities.app.AppMainEventsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.selnovo.activities.app.AppMainEventsActivityTest.assertOpened;
import static com.selnovo.activities.app.AppMainEventsActivityTest.closeScreens;
import static com.selnovo.activities.app.AppMainEventsActivityTest.item;
import static com.selnovo.activities.app.AppMainEventsActivityTest.openHome;
import static com.selnovo.activities.app.AppMainEventsActivityTest.put;
import static com.selnovo.activities.app.AppMainEventsActivityTest.start;
import static com.selnovo.activities.app.AppProfileDetailsActivityTest.picture;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventSplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void anEventWithASplashImageShowsItThenOpensTheEvent() throws Exception {
        // A file URI to a picture on disk, so the splash loads the image from local storage.
        put("apps/X97KD1NJGR/public/events_list/summit2030/app_splashscreen", "file://" + picture().getAbsolutePath());
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        item(home, R.id.rvMyEvents, "Open Summit 2030").performClick();
        // assertOpened checks the home screen started the splash and returns that intent to start
        // it.
        EventSplashActivity splash = start(EventSplashActivity.class, assertOpened(EventSplashActivity.class, home));
        ImageView shown = splash.findViewById(R.id.splash_image);
        AppRig.waitFor(() -> shown.getDrawable() != null);
        // While the image is showing, no next screen has started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // After three seconds of main-looper time the event screen has been started and the splash
        // is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertOpened(EventMainActivity.class, splash);
        assertTrue(splash.isFinishing());
    }
}

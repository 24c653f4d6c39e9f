package com.selnovo.activities.events;

import android.content.Intent;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Base64;

import static com.selnovo.activities.app.AppMainEventsActivityTest.closeScreens;
import static com.selnovo.activities.app.AppMainEventsActivityTest.item;
import static com.selnovo.activities.app.AppMainEventsActivityTest.openHome;
import static com.selnovo.activities.app.AppMainEventsActivityTest.put;
import static com.selnovo.activities.app.AppMainEventsActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventSplashActivityTest {
    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void showsTheSplashImageThenOpensTheEvent() throws Exception {
        File image = File.createTempFile("splash", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(Base64.getDecoder().decode(PNG));
        }
        put("apps/X97KD1NJGR/public/events_list/summit2030/app_splashscreen", "file://" + image.getAbsolutePath());
        AppMainEventsActivity home = openHome("alex.morgan@example.com");
        item(home, R.id.rvMyEvents, "Open Summit 2030").performClick();
        Intent intent = AppRig.waitFor(() -> shadowOf(home).getNextStartedActivity());

        EventSplashActivity splash = start(EventSplashActivity.class, intent);
        ImageView shown = splash.findViewById(R.id.splash_image);
        AppRig.waitFor(() -> shown.getDrawable() != null);
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(EventMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

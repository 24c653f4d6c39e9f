/*
 * Tests the splash screen when the app's configuration type is SINGLE. Each test removes one event
 * from the public events list, signs a user in and checks that the splash lands on
 * EventMainActivity. The database and screen helpers come from AppMainEventsActivityTest.
 */
package com.selnovo.helpers;

import com.selnovo.AppRig;
import com.selnovo.activities.app.AppSplashActivity;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.singletons.AppSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import example.api.ApiServer;

import static com.selnovo.activities.app.AppMainEventsActivityTest.assertOpened;
import static com.selnovo.activities.app.AppMainEventsActivityTest.closeScreens;
import static com.selnovo.activities.app.AppMainEventsActivityTest.put;
import static com.selnovo.activities.app.AppMainEventsActivityTest.read;
import static com.selnovo.activities.app.AppMainEventsActivityTest.start;
import static com.selnovo.activities.app.AppMainEventsActivityTest.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SingleEventHelperTest {
    /**
     * Root path of this app's data in the database; every put and read in these tests goes under
     * it.
     */
    private static final String APP = "apps/X97KD1NJGR/";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRig.setUp();
        // Written before each test, so the splash always starts in single-event mode.
        put(APP + "config/type", "SINGLE");
    }

    @After
    public void tearDown() {
        // Closes any screens a test started, so none carry over into the next test.
        closeScreens();
    }

    @Test
    public void theUsersEventOpensStraightFromTheSplash() throws Exception {
        // With forum2030 removed, the splash must open summit2030 directly, without showing a
        // list.
        put(APP + "public/events_list/forum2030", null);
        AppRig.storeSignIn("alex.morgan@example.com");
        assertOpened(EventMainActivity.class, start(AppSplashActivity.class, null));
        assertEquals("summit2030", AppSingleton.getInstance().getEventName());
    }

    @Test
    public void aSecuredEventIsOpenedThroughAccessEvent() throws Exception {
        // Here summit2030 is removed instead, so the splash must go to forum2030, which asks a new
        // user for an access code.
        put(APP + "public/events_list/summit2030", null);
        String uid = server.addUser("robin.lee@example.com", "Robin Lee", "2468");
        AppRig.storeSignIn("robin.lee@example.com");
        AppSplashActivity splash = start(AppSplashActivity.class, null);
        // The dialog is awaited because it appears only after the splash starts; the typed code is
        // not the same as the event key.
        type(AppRig.waitFor(ShadowDialog::getLatestDialog), "forum-2030");
        assertOpened(EventMainActivity.class, splash);
        // A correct code records the event under the new user's id with the value true.
        assertEquals(true, read(APP + "public/users_events/" + uid + "/forum2030"));
    }
}

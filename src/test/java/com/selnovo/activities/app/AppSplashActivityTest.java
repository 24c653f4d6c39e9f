package com.selnovo.activities.app;

import android.content.Intent;

import com.selnovo.AppRig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRig.setUp();
    }

    @Test
    public void withoutCredentialsGoesToEmailSignIn() throws Exception {
        final AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        Intent next = AppRig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(AppLoginEmailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedSessionGoesToTheEventList() throws Exception {
        AppRig.storeSignIn("alex.morgan@example.com");
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        Intent next = AppRig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(AppMainEventsActivity.class.getName(), next.getComponent().getClassName());
    }
}

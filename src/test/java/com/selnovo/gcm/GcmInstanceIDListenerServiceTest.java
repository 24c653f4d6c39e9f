/*
 * Checks that GcmInstanceIDListenerService, on a token refresh with a user signed in, stores the
 * current Firebase instance token in SettingsPreferences and posts it, together with the user's
 * email, to the mobile/token/refresh endpoint.
 */
package com.selnovo.gcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selnovo.AppRig;
import com.selnovo.preferences.SettingsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import example.api.ApiServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GcmInstanceIDListenerServiceTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRig.setUp();
    }

    @Test
    public void tokenRefreshStoresTheTokenAndSendsItForTheSignedInUser() throws Exception {
        AppRig.storeSignIn("alex.morgan@example.com");
        Robolectric.setupService(GcmInstanceIDListenerService.class).onTokenRefresh();
        // The token is read after the refresh, so the stored value and the sent value must both
        // equal what FirebaseInstanceId gives now.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, new SettingsPreferences(RuntimeEnvironment.getApplication()).getGCMToken());
        // The post may arrive after onTokenRefresh returns, so the request list is polled until it
        // holds at least one entry.
        List<ApiServer.Request> sent = AppRig.waitFor(() -> {
            List<ApiServer.Request> requests = server.requests("mobile/token/refresh");
            return requests.isEmpty() ? null : requests;
        });
        assertEquals("alex.morgan@example.com", sent.get(0).getParams().get("email"));
        assertEquals(token, sent.get(0).getParams().get("fcm_token"));
    }
}

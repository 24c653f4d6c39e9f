package com.selnovo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.app.Application;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnovo.activities.app.AppSplashActivity;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import example.api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone and the servers for the start and the tests: the REST stand-in on 127.0.0.1, the database
 * stand-in loaded from stubs/data, and Google Play services installed on the Robolectric device.
 */
public final class AppRig {
    private static ApiServer server;
    private static ActivityController<EventMainActivity> eventScreen;

    private AppRig() {
    }

    /** Seeds the database, (re)loads the server's data and sets up the device. Call before the first screen. */
    public static ApiServer setUp() throws Exception {
        if (eventScreen != null) {
            // The user leaves the previous test's event screen, which releases its subscriptions.
            eventScreen.pause().stop().destroy();
            eventScreen = null;
        }
        Map<String, Object> seed;
        try (Reader reader = new FileReader(new File("stubs/data/firebase.json"))) {
            seed = new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() { }.getType());
        }
        FirebaseDatabase.getInstance().getReference().setValue(seed);
        if (server == null) {
            server = new ApiServer();
            System.setProperty("selnovo.api.url", server.start());
        }
        server.loadData(new File("stubs/data/api.json"));
        installGooglePlayServices(RuntimeEnvironment.getApplication());
        idle();
        return server;
    }

    /**
     * Makes the device look like a phone with Google Play services and the Play Store: the library accepts
     * only packages signed with Google's certificate, which it keeps itself; that certificate is installed.
     */
    private static void installGooglePlayServices(Context context) throws ReflectiveOperationException {
        Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        certificates.setAccessible(true);
        Object googleCertificate = ((Object[]) certificates.get(null))[0];
        Method getBytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        getBytes.setAccessible(true);
        Signature[] signatures = {new Signature((byte[]) getBytes.invoke(googleCertificate))};
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        for (String packageName : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = packageName;
            packageInfo.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            packageInfo.signatures = signatures;
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = packageName;
            packageInfo.applicationInfo.enabled = true;
            packageManager.installPackage(packageInfo);
        }
    }

    /** Stores a signed-in user's credentials as the app keeps them after sign-in (the phone restarted since). */
    public static void storeSignIn(String email) {
        AuthPreferences pref = new AuthPreferences(RuntimeEnvironment.getApplication());
        pref.setUserEmail(email);
        pref.setUserId(server.uidFor(email));
        pref.setFirebaseToken(server.firebaseTokenFor(email));
        pref.setAuthToken(server.accessTokenFor(email));
    }

    /**
     * Opens one of Alex's events: the splash with Alex's stored sign-in, then the event set as
     * AppMainEventsActivity.openEvent sets it (current event, event name, stored event, fresh
     * FireBaseManager) and the event screen started. Returns it once its drawer is built and its
     * first page is shown. (The event-screen issue brings the same method through the event list.)
     */
    public static EventMainActivity openEvent(final String eventId) throws Exception {
        storeSignIn("alex.morgan@example.com");
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        final Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).getNextStartedActivity());
        final AtomicReference<Event> event = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference().child("apps/X97KD1NJGR/public/events_list/" + eventId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        event.set(CommonUtils.setItem(dataSnapshot, Event.class));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        waitFor(event::get).setEventId(eventId);
        AppSingleton.getInstance().setCurrentEvent(event.get());
        AppSingleton.getInstance().setEventName(eventId);
        new AuthPreferences(app).setCurrentEvent(new Gson().toJson(event.get()));
        FireBaseManager.getInstance(true).clearData();
        eventScreen = Robolectric.buildActivity(EventMainActivity.class, EventMainActivity.newInstance(app)).setup();
        final EventMainActivity activity = eventScreen.get();
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.menu_items)).getChildCount() > 0
                && activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place) != null);
        return activity;
    }

    /** Opens the event screen's drawer with the toolbar's menu button and taps the page with the title. */
    public static void openPage(final EventMainActivity activity, String title) throws Exception {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer slides open as frames are drawn; Robolectric draws none, so this does.
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(activity.findViewById(R.id.menu));
        });
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.menu_items);
        for (int i = items.getChildCount() - 1; i >= 0; i--) {
            TextView row = (TextView) items.getChildAt(i).findViewById(R.id.about_event_tv);
            if (title.contentEquals(row.getText())) {
                items.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no page " + title);
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background work (REST calls) goes on. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            T result = condition.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }
}

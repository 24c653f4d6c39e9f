package com.selnovo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnovo.R;
import com.selnovo.activities.app.AppLoginEmailActivity;
import com.selnovo.activities.app.AppMainEventsActivity;
import com.selnovo.activities.app.AppSplashActivity;
import com.selnovo.activities.events.EventMainActivity;
import com.selnovo.adapters.MyEventsAdapter;
import com.selnovo.managers.data.app.AppConfigurationManager;
import com.selnovo.managers.data.app.AppDataWrapper;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.AppUtils;
import com.selnovo.utils.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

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
        freshProcess();
        Map<String, Object> seed;
        try (Reader reader = new FileReader(new File("stubs/data/firebase.json"))) {
            seed = new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() { }.getType());
        }
        dropDatabaseListeners();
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
     * Each test is a new phone: the event data that an earlier test's event screen held was released above as the
     * app releases it on leaving the event, and the database listeners that earlier screens left are dropped.
     */
    private static void dropDatabaseListeners() throws ReflectiveOperationException {
        Field store = FirebaseDatabase.class.getDeclaredField("store");
        store.setAccessible(true);
        Object database = store.get(FirebaseDatabase.getInstance());
        Field registrations = database.getClass().getDeclaredField("registrations");
        registrations.setAccessible(true);
        synchronized (database) {
            ((java.util.List<?>) registrations.get(database)).clear();
        }
    }

    /**
     * Empties what the app keeps in memory, as a new app process would start (static state otherwise
     * survives from one test to the next in the JVM), through the app's own calls.
     */
    private static void freshProcess() {
        AppConfigurationManager.getInstance().stop();
        AppConfigurationManager.getInstance().destroy();
        AppDataWrapper.getInstance().destroy();
        EventDataWrapper.getInstance().destroy();
        AppSingleton app = AppSingleton.getInstance();
        app.setProfile(null);
        app.setSession(null);
        app.setUser(null);
        app.setEventName(null);
        app.setCurrentEvent(null);
        app.setPairId(null);
        app.setAllevents(null);
        AppUtils.bFromNotification = false;
        AppUtils.FromBgNotification = false;
        AppUtils.bNotificationData = new java.util.HashMap<>();
        FireBaseManager.getInstance(true).switchToCurrentApp();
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

    /** A camera app on the phone, which answers the image-capture intent. */
    public static void installCameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "example.camera";
        camera.activityInfo.name = "example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Stores a signed-in user's credentials as the app keeps them after sign-in (the phone restarted since). */
    public static void storeSignIn(String email) {
        AuthPreferences pref = new AuthPreferences(RuntimeEnvironment.getApplication());
        pref.setUserEmail(email);
        pref.setUserId(server.uidFor(email));
        pref.setFirebaseToken(server.firebaseTokenFor(email));
        pref.setAuthToken(server.accessTokenFor(email));
    }

    /** Starts the app from the splash without stored credentials and opens the email sign-in it goes to. */
    public static AppLoginEmailActivity openEmailSignIn() throws Exception {
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return Robolectric.buildActivity(AppLoginEmailActivity.class, next).setup().get();
    }

    /**
     * Opens one of Alex's events as the app does: the splash with Alex's stored sign-in, then the event list, then a
     * tap on the event's row. Returns the event screen once its drawer is built and its first page is shown.
     */
    public static EventMainActivity openEvent(final String eventId) throws Exception {
        storeSignIn("alex.morgan@example.com");
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        Intent home = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppMainEventsActivity events = Robolectric.buildActivity(AppMainEventsActivity.class, home).setup().get();
        final RecyclerView list = (RecyclerView) events.findViewById(R.id.rvMyEvents);
        int position = waitFor(() -> {
            MyEventsAdapter adapter = (MyEventsAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (eventId.equals(adapter.getItem(i).getEventId())) {
                    return i;
                }
            }
            return null;
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        eventScreen = Robolectric.buildActivity(EventMainActivity.class, intent).setup();
        final EventMainActivity activity = eventScreen.get();
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.menu_items)).getChildCount() > 0
                && activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place) != null);
        return activity;
    }

    /**
     * Signs the user in through the splash with stored credentials, then opens the event as
     * AppMainEventsActivity.openEvent does; returns the event screen, set up and idled.
     */
    public static ActivityController<EventMainActivity> openEvent(String email, String eventId) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        storeSignIn(email);
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        if (!AppMainEventsActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the splash went to " + next.getComponent());
        }
        final Event[] event = new Event[1];
        FirebaseDatabase.getInstance().getReference().child("apps/" + ApiServer.APP_ID + "/public/events_list/" + eventId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        event[0] = CommonUtils.setItem(dataSnapshot, Event.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        waitFor(() -> event[0]);
        event[0].setEventId(eventId);
        AppSingleton.getInstance().setCurrentEvent(event[0]);
        AppSingleton.getInstance().setEventName(eventId);
        new AuthPreferences(RuntimeEnvironment.getApplication()).setCurrentEvent(new Gson().toJson(event[0]));
        FireBaseManager.getInstance(true).clearData();
        ActivityController<EventMainActivity> controller = Robolectric.buildActivity(EventMainActivity.class,
                EventMainActivity.newInstance(RuntimeEnvironment.getApplication())).setup();
        idle();
        return controller;
    }

    /** Opens the event screen as openEvent(email, eventId) does and, when a page title is given, taps that page. */
    public static EventMainActivity openEventPage(String email, String eventId, String pageTitle) throws Exception {
        final EventMainActivity activity = openEvent(email, eventId).get();
        final LinearLayout menu = activity.findViewById(R.id.menu_items);
        waitFor(() -> menu.getChildCount() > 0);
        if (pageTitle != null) {
            View row = waitFor(() -> {
                for (int i = 0; i < menu.getChildCount(); i++) {
                    TextView title = menu.getChildAt(i).findViewById(R.id.about_event_tv);
                    if (pageTitle.contentEquals(title.getText())) {
                        return menu.getChildAt(i);
                    }
                }
                return null;
            });
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(activity.findViewById(R.id.menu), false);
            row.performClick();
            idle();
        }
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

    /** The value at the path, as a single-value listener gets it from the database stand-in (on the main looper). */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** A map of the given keys and values, as the database holds an object. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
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

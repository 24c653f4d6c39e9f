package com.selnovo.activities.events;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selnovo.AppRig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The screens a test opened, one over the other as on the phone, and database reads. */
final class Screens {
    static final String APP = "apps/X97KD1NJGR/public/";
    static final String EVENT = APP + "events_data/summit2030/";

    private final List<ActivityController<?>> stack = new ArrayList<>();

    /** Signs the user in and opens summit2030, then lets the event screen settle. */
    EventMainActivity openEvent(String email) throws Exception {
        stack.add(AppRig.openEvent(email, "summit2030"));
        settle();
        return (EventMainActivity) get(0);
    }

    /** Starts the next screen over the current one, which pauses first. */
    <T extends Activity> T next(Class<T> type, Intent intent) {
        stack.get(stack.size() - 1).pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        AppRig.idle();
        return controller.get();
    }

    Activity get(int index) {
        return stack.get(index).get();
    }

    void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() - 1) {
                stack.get(i).resume();
            }
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
    }

    /** Lets subscriptions settle (database round trips through the executor) before the user taps on. */
    static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 500;
        AppRig.waitFor(() -> System.currentTimeMillis() > end);
    }

    static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    static boolean isTrue(String path) {
        return Boolean.TRUE.equals(read(path));
    }

    static Object read(String path) {
        return AppRig.read(path);
    }
}

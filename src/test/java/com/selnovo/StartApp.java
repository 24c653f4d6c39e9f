/*
 * Drives the app under Robolectric from its launcher entry through at most two screens and prints
 * the visible texts of each screen. The test can first store a sign-in. It then resolves the
 * launch intent from the package manager, builds the activity that intent names, lets queued work
 * settle and prints the screen. After that it waits for the next activity the screen starts and
 * repeats with that intent. The walk ends after two screens, or when waiting for a next screen
 * fails with an AssertionError.
 */
package com.selnovo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: boots the app as the phone does (the Application of the manifest, then its launcher activity),
 * with the server stand-ins running, and prints each screen it reaches with the texts it shows.
 * Run: mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.email=alex.morgan@example.com]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRig.setUp();
        // An absent property defaults to the empty string, which skips storing a sign-in.
        String email = System.getProperty("start.email", "");
        if (!email.isEmpty()) {
            AppRig.storeSignIn(email);
        }
        // The first screen comes from the manifest's launcher entry, not a hard-coded class; a
        // null result skips the loop entirely.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int screen = 0; screen < 2 && intent != null; screen++) {
            // The class is loaded by the name in the intent's component and built with that
            // intent, so extras the previous screen set reach the new one; setup drives it through
            // create, start and resume.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Called before printing so that work queued during setup can change the texts first.
            AppRig.idle();
            print(activity);
            try {
                // getNextStartedActivity removes the intent from the application's queue, so each
                // started screen is visited once.
                intent = AppRig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            } catch (AssertionError noNextScreen) {
                // No further screen started: a null intent ends the loop instead of failing the
                // run.
                intent = null;
            }
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Starting at the decor view walks the whole window, not only the content layout.
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts);
    }

    /**
     * Depth-first, in child order, this adds the text of every TextView that is shown with
     * non-empty text; buttons and edit fields count because they extend TextView, and isShown also
     * hides views under invisible ancestors.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

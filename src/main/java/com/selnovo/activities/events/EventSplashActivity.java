package com.selnovo.activities.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.models.db.Event;
import com.selnovo.presenters.impl.EventSplashPresenter;
import com.selnovo.presenters.interfaces.IEventSplashPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;

/**
 * Shows the current event's splash image for a few seconds, then opens the event screen and
 * closes itself. While it is resumed the presenter keeps the current event up to date.
 */
public class EventSplashActivity extends AppBaseActivity {

    /**
     * How long the splash image stays on screen.
     */
    private static final long SPLASH_TIME_MS = 3000;

    private IEventSplashPresenter presenter = new EventSplashPresenter();
    private ImageView splashImage;
    private String shownImage;
    private Runnable openEventRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_splash);
        splashImage = (ImageView) findViewById(R.id.splash_image);
        showSplashImage();
        openEventRunnable = new OpenEventRunnable();
        UIThread.getInstance().postDelayed(openEventRunnable, SPLASH_TIME_MS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
        // The presenter may just have put a newer event into AppSingleton.
        showSplashImage();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Leaving before the time is up (back press) does not open the event screen.
        openEventRunnable = null;
        super.onDestroy();
    }

    /**
     * Loads the event's splash image, falling back to its small variant. The same image is not
     * loaded twice.
     */
    private void showSplashImage() {
        Event event = AppSingleton.getInstance().getCurrentEvent();
        if (event == null) {
            return;
        }
        String image = event.getAppSplashScreen();
        if (image == null || image.isEmpty()) {
            image = event.getAppSplashScreenSmall();
        }
        if (image != null && !image.isEmpty() && !image.equals(shownImage)) {
            shownImage = image;
            HCApplication.getImageLoader().displayImage(image, splashImage,
                    HCApplication.getDisplayImageOption());
        }
    }

    public static Intent newInstance(Context context) {
        return new Intent(context, EventSplashActivity.class);
    }

    private class OpenEventRunnable implements Runnable {
        @Override
        public void run() {
            if (openEventRunnable == this && !isFinishing() && !isDestroyed()) {
                startActivity(EventMainActivity.newInstance(EventSplashActivity.this));
                finish();
            }
        }
    }
}

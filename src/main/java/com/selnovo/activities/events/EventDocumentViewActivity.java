/*
 * Shows a document screen under a toolbar, records a page view to Mixpanel and Firebase on
 * creation, and colors the toolbar and status bar from the current event's scheme. onCreate logs
 * analytics first, then initViews finds the toolbar, and after that init installs it as the action
 * bar and applies the colors. The back arrow and the back key both finish the activity, and the
 * options menu adds one share item.
 */
package com.selnovo.activities.events;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.models.db.Event;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class EventDocumentViewActivity extends AppBaseActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_document_view_activity);

        //mixpanel
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(EventDocumentViewActivity.this, getString(R.string.mixpanel_project_token));
        mixpanel.track(getString(R.string.page_viewed));

        //firebase
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(EventDocumentViewActivity.this);
        Bundle params = new Bundle();
        params.putString("APP_ID","YOUR_APP_ID");
        params.putString("EVENT_ID",AppSingleton.getInstance().getEventName());

        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed), params);

        initViews();
        // Must follow initViews, because init uses the toolbar that initViews looks up.
        init();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById (R.id.toolbar);
    }

    private void init() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.hc_sales_presentation));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());

        applyColorScheme();
    }

    private void applyColorScheme() {
        // With no current event, the toolbar and status bar keep their default colors.
        Event event = AppSingleton.getInstance().getCurrentEvent();

        if (event != null) {
            int color = CommonUtils.parseColor(event.getColourScheme());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
            }
            toolbar.setBackgroundColor(color);
        }

    }

    @Override
    public void onBackPressed () {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Adds the share item with group, id and order 0, shown in the action bar when there is
        // room.
        menu.add (0, 0, 0, getString(R.string.share))
                .setIcon (R.drawable.ic_share_white_18px)
                .setShowAsAction (MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        item.getItemId ();

        return true;
    }

    /**
     * Builds an explicit intent for this screen with no extras, so callers need not know the
     * class.
     */
    public static Intent getIntent (Context context) {
        return new Intent (context, EventDocumentViewActivity.class);
    }

    /**
     * Routes the toolbar's back arrow to onBackPressed, which finishes the activity.
     */
    private class NavigationClickListener implements View.OnClickListener {

        @Override
        public void onClick (View v) {
            onBackPressed ();
        }
    }
}

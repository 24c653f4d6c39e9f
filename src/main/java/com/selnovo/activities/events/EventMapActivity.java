/*
 * Shows the maps screen for the current event: two tabs, venues and indoor maps, over a ViewPager.
 * The tabs and the pager are linked so that swiping pages and tapping tabs keep each other in
 * step. onCreate logs a page view to Mixpanel and Firebase, looks up the views and wires the
 * listeners, then builds the tabs, pager, toolbar and colours in that order. The toolbar carries
 * notification, message and search actions. Colours come from the colour scheme of the event held
 * in AppSingleton, when one is set.
 */
package com.selnovo.activities.events;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.adapters.EventMapPageAdapter;
import com.selnovo.fragments.events.maps.EventIndoorMapsFragment;
import com.selnovo.fragments.events.maps.EventVenuesFragment;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class EventMapActivity extends AppBaseActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_map_activity);

        MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        mixpanel.track(getString(R.string.page_viewed));

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("APP_ID", "YOUR_APP_ID");
        // Tags the page view with the current event's name taken from AppSingleton.
        params.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed),
                params);

        // initViews must run first, because initListeners and init both use the toolbar, tab and
        // pager fields it fills.
        initViews();
        initListeners();

        init();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void initListeners() {
        // Forwards page swipes to the TabLayout so the highlighted tab follows the visible page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Tapping a tab moves the pager to the page at the same position.
        tabLayout.setOnTabSelectedListener(new TabSelectedListener());
    }

    private void init() {
        initTabs();
        initViewPager();
        initToolbar();
        applyColorScheme();
    }

    private void initTabs() {
        // Tabs are added in the same order as the fragments passed to EventMapPageAdapter, so
        // position 0 is venues and 1 is indoor maps; TabSelectedListener relies on this match when
        // it hands the tab position to the pager.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.venues)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.indoor_maps)));
        // GRAVITY_FILL spreads the two tabs across the full width of the strip.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setOnTabSelectedListener(new TabSelectedListener());
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.maps));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
    }

    private void applyColorScheme() {
        // With no current event, the colours from the layout stay unchanged.
        if (AppSingleton.getInstance().getCurrentEvent() != null) {
            int color = CommonUtils.parseColor(AppSingleton.getInstance().getCurrentEvent().
                    getColourScheme());
            // Status bar colouring needs API 21; on older versions only the toolbar and tabs are
            // recoloured.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // The status bar colour only takes effect when the window draws system bar
                // backgrounds and the status bar is not translucent, hence the flag changes before
                // setStatusBarColor.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(CommonUtils.getStatusBarColor(color));
            }
            toolbar.setBackgroundColor(color);
            tabLayout.setBackgroundColor(Color.parseColor(AppSingleton.getInstance().
                    getCurrentEvent().getColourScheme()));
        }
    }

    private void initViewPager() {
        // Both fragments are created with a null argument, and their order, venues then indoor
        // maps, must match the tabs built in initTabs.
        EventMapPageAdapter adapter = new EventMapPageAdapter(getSupportFragmentManager(),
                EventVenuesFragment.newInstance(null), EventIndoorMapsFragment.newInstance(null));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen, and the toolbar's navigation arrow goes through the same
        // method.
        finish();
    }

    private static Intent getIntent(Context context) {
        return new Intent(context, EventMapActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0, 1 and 2 are the values onOptionsItemSelected switches on; the order
        // arguments also fix their left-to-right order in the toolbar.
        menu.add(Menu.NONE, 0, 0, getString(R.string.notification))
                .setIcon(R.drawable.ic_notifications_none_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(Menu.NONE, 1, 1, getString(R.string.messages))
                .setIcon(R.drawable.ic_mail_outline_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(Menu.NONE, 2, 2, getString(R.string.search))
                .setIcon(R.drawable.ic_search_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only ids 0 and 1 start another activity; any other id, search included, returns true
        // with no action.
        switch (item.getItemId()) {
            case 0:
                startActivity(EventNotificationsActivity.getIntent(this));
                break;
            case 1:
                startActivity(EventMessagesActivity.getIntent(this));

        }
        return true;
    }

    private class NavigationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Keeps the pager in step with the tab strip; unselect and reselect need no action.
     */
    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }
}

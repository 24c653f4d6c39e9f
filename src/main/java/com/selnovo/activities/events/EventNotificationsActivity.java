/*
 * Lists the attendee's notifications and lets the user act on each one: accept a contact swap,
 * decline, mark as read, or rate through a feedback screen. presenter.getData in onResume leads to
 * updateData, which swaps in a new adapter, and onPause releases the presenter. Row actions arrive
 * in NotificationActionCallback, which calls the presenter and, for accept and for a decline that
 * asks for it, shows a circular-reveal status overlay that is dismissed 2000 ms later. For
 * feedback, the notification id is stored, the feedback screen is started for a result, and
 * onActivityResult discards that notification on RESULT_OK.
 */
package com.selnovo.activities.events;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daimajia.swipe.util.Attributes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.R;
import com.selnovo.activities.app.AppBaseActivity;
import com.selnovo.adapters.NotificationAdapter;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.HCNotification;
import com.selnovo.presenters.impl.EventNotificationPresenter;
import com.selnovo.presenters.interfaces.IEventNotificationPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.threading.UIThread;
import com.selnovo.ui.HCTextView;
import com.selnovo.ui.NpaLinearLayoutManager;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventNotificationsView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.List;

public class EventNotificationsActivity extends AppBaseActivity implements IEventNotificationsView {
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private Toolbar toolbar;
    private LinearLayoutManager manager;
    private ImageView ivStatus;
    private LinearLayout llOverlay;
    private HCTextView tvStatus;
    /**
     * Id of the notification whose feedback was last requested; while it is empty,
     * onActivityResult discards nothing.
     */
    private String notificationIdForEventRate = "";

    private IEventNotificationPresenter presenter = new EventNotificationPresenter(this);

    /**
     * init runs after initViews because it sets the navigation icon on the toolbar found in
     * initToolbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_notification);

        // One page view goes to Mixpanel and one to Firebase on each creation, the Firebase one
        // tagged with the current event name.
        registerAnalytics();

        initViews();
        initListeners();
        init();
    }

    private void registerAnalytics() {
        MixpanelAPI mMixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_project_token));
        mMixpanel.track(getString(R.string.page_viewed));
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("APP_ID", "YOUR_APP_ID");
        analyticsBundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
        mFirebaseAnalytics.logEvent(getString(R.string.page_viewed), analyticsBundle);
    }

    private void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.notification_recycler_view);
        ivStatus = (ImageView) findViewById(R.id.ivStatus);
        llOverlay = (LinearLayout) findViewById(R.id.ll_overlay);
        tvStatus = (HCTextView) findViewById(R.id.tvStatus);
        initToolbar();
    }

    /**
     * Single swipe mode keeps at most one row swiped open at a time; change animations are turned
     * off below, so rows that are updated redraw without the default cross-fade.
     */
    private void init(){
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        adapter = new NotificationAdapter(this, new NotificationActionCallback());
        adapter.setMode(Attributes.Mode.Single);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new NpaLinearLayoutManager(this));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void applyColorScheme(final String color) {
        // A null colour is ignored, so the toolbar keeps its layout colour.
        if (color != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    final int parseColor = CommonUtils.parseColor(color);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(CommonUtils.getStatusBarColor(parseColor));
                    }
                    toolbar.setBackgroundColor(parseColor);
                }
            });
        }
    }

    private void initListeners(){
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle(getString(R.string.notification));
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, EventNotificationsActivity.class);
    }

    @Override
    public void updateData(final List<HCNotification> notifications) {
        // Each update builds a fresh adapter instead of changing the old one; a null list leaves
        // the current list on screen.
        if(notifications != null) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    adapter = new NotificationAdapter(EventNotificationsActivity.this, new NotificationActionCallback(), notifications);
                    recyclerView.setAdapter(adapter);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.getData();
    }

    @Override
    protected void onPause() {
        presenter.release();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only the feedback request is handled: RESULT_OK discards the stored notification, and any
     * other result leaves it in the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case EventNotificationPresenter.REQUEST_CODE:
                if(resultCode == RESULT_OK) {
                    if (!TextUtils.isEmpty(notificationIdForEventRate)){
                        notificationDecline(notificationIdForEventRate);
                    }
                    break;
                }
        }
    }

    /**
     * Used for explicit declines, after rated feedback, and when a feedback page no longer exists
     * or is hidden.
     */
    public void notificationDecline(String notificationPath) {
        presenter.notificationDiscard(notificationPath);
    }

    /**
     * The flags are applied in the order accepted, reviewed, rejected, so when several are true
     * the later one sets the icon and text. The reveal grows from the overlay centre to the corner
     * distance: a 400×600 overlay gives cx 200, cy 300 and a radius of about 360.6. Below Lollipop
     * the overlay simply appears. The isDestroyed check matters because this is reached from
     * posted runnables that can run after the activity is gone.
     */
    public void ShowAlert(final boolean isAccepted, final boolean isReviewed, final boolean isRejected) {
        if(!this.isDestroyed()) {
            int cx = llOverlay.getWidth() / 2;
            int cy = llOverlay.getHeight() / 2;
            float finalRadius = (float) Math.hypot(cx, cy);

            Animator anim = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                anim =
                        ViewAnimationUtils.createCircularReveal(llOverlay, cx, cy, 0, finalRadius);

            }
            llOverlay.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.VISIBLE);
            ivStatus.setVisibility(View.VISIBLE);

            if (isAccepted) {
                ivStatus.setImageResource(R.drawable.accepted);
                tvStatus.setText(getResources().getString(R.string.accepted));
            }
            if (isReviewed) {
                ivStatus.setImageResource(R.drawable.accepted);
                tvStatus.setText(getResources().getString(R.string.session_rated));
            }
            if (isRejected) {
                ivStatus.setImageResource(R.drawable.ic_close_white_24px);
                tvStatus.setText(getString(R.string.rejected));
            }

            if (anim != null) {
                anim.start();
            }
        }
    }

    /**
     * The reveal runs in reverse, from the full radius down to 0. The views are hidden only when
     * it ends, so the overlay stays visible while it shrinks; without an animation they are hidden
     * at once.
     */
    public void DismissAlert(){
        if(!this.isDestroyed()) {
            int cx = llOverlay.getWidth() / 2;
            int cy = llOverlay.getHeight() / 2;
            float finalRadius = (float) Math.hypot(cx, cy);

            Animator anim = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                anim =
                        ViewAnimationUtils.createCircularReveal(llOverlay, cx, cy, finalRadius, 0);
            }

            if(anim != null) {
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        llOverlay.setVisibility(View.GONE);
                        ivStatus.setVisibility(View.GONE);
                        tvStatus.setVisibility(View.GONE);
                    }
                });
            }
            else {
                llOverlay.setVisibility(View.GONE);
                ivStatus.setVisibility(View.GONE);
                tvStatus.setVisibility(View.GONE);
            }

            if(anim != null) {
                anim.start();
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    private class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }

    /**
     * Receives the row actions from NotificationAdapter and turns them into presenter calls and
     * status overlays.
     */
    private class NotificationActionCallback implements NotificationAdapter.OnNotificationActionCallback{
        @Override
        public void onAccepted(String notificationId, String notificationText) {

            // Confirms the swap in Mixpanel and Firebase, then asks the presenter to accept it,
            // then shows the accepted overlay.
            MixpanelAPI mMixpanel = MixpanelAPI.getInstance(EventNotificationsActivity.this, getString(R.string.mixpanel_project_token));
            mMixpanel.track(getString(R.string.contact_swap_confirmed));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(EventNotificationsActivity.this);
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString("APP_ID", "YOUR_APP_ID");
            analyticsBundle.putString("EVENT_ID", AppSingleton.getInstance().getEventName());
            mFirebaseAnalytics.logEvent(EventNotificationsActivity.this.getString(R.string.contact_swap_confirmed), analyticsBundle);
            presenter.acceptContactSwap(notificationId, notificationText);
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    ShowAlert(true, false, false);
                }
            });

            // Dismissal is scheduled 2000 ms after the show is posted, so the overlay stays up for
            // about two seconds whether or not the presenter call has finished.
            UIThread.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DismissAlert();
                }
            }, 2000L);
        }

        @Override
        public void onDeclined(String wrapperKey, String notificationContent, boolean showStatus) {
            // The notification is always discarded; the rejected overlay appears only when
            // showStatus is true.
            notificationDecline(wrapperKey);
            if(showStatus){
                UIThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ShowAlert(false, false, true);
                    }
                });

                UIThread.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DismissAlert();
                    }
                }, 2000L);
            }
        }

        @Override
        public void showFeedbackScreen(final String notificationId) {
            // The id is stored first so that onActivityResult can discard this notification after
            // a successful rating.
            notificationIdForEventRate = notificationId;
            // A missing feedback page and a hidden one both show the same toast and discard the
            // notification at once; only a visible page opens the feedback screen.
            if(CommonUtils.getEventPage("page_feedback") == null){
                Toast.makeText(getApplicationContext(), R.string.item_no_longer_available, Toast.LENGTH_SHORT).show();
                notificationDecline(notificationIdForEventRate);
            }
            else if(CommonUtils.getEventPage("page_feedback").isVisible()) {
                startActivityForResult(EventFeedbackActivity.getIntent(EventNotificationsActivity.this), EventNotificationPresenter.REQUEST_CODE);
            }
            else {
                Toast.makeText(getApplicationContext(), R.string.item_no_longer_available, Toast.LENGTH_SHORT).show();
                notificationDecline(notificationIdForEventRate);
            }
        }

        @Override
        public void onRead(String wrapperKey, FireBaseManager.OnCompletionListener listener) {
            // The completion listener is passed straight to the presenter, so the adapter learns
            // when the read mark has been written.
            presenter.notificationRead(wrapperKey, listener);
        }
    }
}

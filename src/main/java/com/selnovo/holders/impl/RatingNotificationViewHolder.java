/*
 * Binds one session-feedback notification row in which five star images act as a 1–5 rating bar,
 * tinted with the current event's colour scheme. The adapter calls setSessionID with the session,
 * a callback and the notification id. That call resets the stored rating state and queues a
 * background lookup that scans the session ratings for one this user already gave on this session,
 * keeping its key. Tapping a star selects it and every star before it, logs the rating to Mixpanel
 * and Firebase Analytics, and queues a background post through FireBaseManager that carries the
 * looked-up state. It then reports the notification as rated through the callback.
 */
package com.selnovo.holders.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import at.blogc.android.views.ExpandableTextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.SessionRating;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.ui.CircleImageView;
import com.selnovo.ui.HCTextView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rating notification view holder, represents Rating notification (session feedback) view holders in the application.
 * Contains shortcuts to view elements in the notification layout as fields
 *
 */
public class RatingNotificationViewHolder extends RecyclerView.ViewHolder {

    public CircleImageView notificationLogo;
    public HCTextView showmore;
    public HCTextView time;
    public ExpandableTextView header;
    public ImageView first,second,third,fourth,fifth;
    public LinearLayout parentView;
    public LinearLayout main_view;
    public CardView rateCard;
    public SwipeLayout swipeLayout;
    public ImageView ivDelete;
    public HCTextView midDot;
    private static final String TAG = "RatingNotificationViewH";
    /**
     * Shared singleton used by both background runnables, both to post the rating and to subscribe
     * to the ratings path.
     */
    FireBaseManager fireBaseManager;
    /**
     * Self reference handed to onRated so the callback receives the holder that was tapped.
     */
    RatingNotificationViewHolder holder;
    /**
     * Set by the background rating check when the current user already rated this session and
     * cleared when the session changes; sent with each new rating together with ratingKey.
     */
    boolean hasExistingRating = false;
    /**
     * Backend key of this user's earlier rating for the session; null until the lookup finds a
     * match, and passed along with each post.
     */
    String ratingKey;
    /**
     * Compared case-insensitively against each rating's session id in the lookup and sent as the
     * session of a new rating.
     */
    private String mSessionId;
    private String notificationID;
    /**
     * Assigned only in setSessionID and invoked after every star tap, so setSessionID must run
     * before any star can be tapped.
     */
    private OnRatingNotificationActionCallback ratingNotificationActionCallback;
    /**
     * Used to load the Mixpanel token and event name strings, to get Firebase Analytics and to
     * build AuthPreferences for the user id fallback.
     */
    private Context ctx;
    /**
     * Additional Listener to notify if notification is consumed
     */
    public interface OnRatingNotificationActionCallback {
        /**
         * Fired on the UI thread right after the post is queued, before the backend write has
         * completed or failed.
         */
        void onRated(String notificationID, RatingNotificationViewHolder notificationViewHolder);
    }
    /**
     * initView must run before initListeners and init, because both of them dereference the star
     * and header fields that initView fills.
     */
    public RatingNotificationViewHolder(View itemView, Context ctx){
        super(itemView);
        this.ctx = ctx;
        fireBaseManager = FireBaseManager.getInstance();
        holder = this;
        initView(itemView);
        initListeners();
        init(itemView);
    }
    /**
     * Sets the session id for this view
     * @param sessionId the session identifier
     * @param ratingNotificationActionCallback rating listener
     * @param notificationID the notification identifier
     */
    public void setSessionID(String sessionId, OnRatingNotificationActionCallback ratingNotificationActionCallback, String notificationID){
        mSessionId = sessionId;
        this.ratingNotificationActionCallback = ratingNotificationActionCallback;
        this.notificationID = notificationID;
        // State is cleared before the lookup is queued, so a recycled holder does not carry the
        // previous session's rating key into a new post.
        hasExistingRating = false;
        ratingKey = null;
        HCApplication.addTaskToExecutor(new CheckRateForThisSessionRunnable());
    }
    /**
     * Initializes view
     * @param itemView the view item
     */
    private void init(View itemView){

        // The typeface path comes from a string resource, and the font is loaded from assets once
        // per holder creation.
        Typeface font = Typeface.createFromAsset(itemView.getContext().getAssets(), itemView.getContext().getString(R.string.roboto_regular));
        header.setTypeface(font);
        header.setAnimationDuration(1000L);

        // set interpolators for both expanding and collapsing animations
        header.setInterpolator(new OvershootInterpolator());
    }
    /**
     * Initializes the view components listeners
     */
    private void initListeners(){
        // Each listener selects the stars up to and including its own and clears the rest, so the
        // selected stars always form a prefix.
        first.setOnClickListener(new FirstClickListener());
        second.setOnClickListener(new SecondClickListener());
        third.setOnClickListener(new ThirdClickListener());
        fourth.setOnClickListener(new FourthClickListener());
        fifth.setOnClickListener(new FifthClickListener());
    }

    /**
     * Initializes all views
     * @param itemView the view item
     */
    private void initView(View itemView) {
        header =  itemView.findViewById(R.id.header);
        main_view = itemView.findViewById(R.id.main_view);
        first = itemView.findViewById(R.id.first);
        second = itemView.findViewById(R.id.second);
        third = itemView.findViewById(R.id.third);
        fourth = itemView.findViewById(R.id.fourth);
        fifth = itemView.findViewById(R.id.fifth);
        notificationLogo = itemView.findViewById(R.id.notification_logo);
        rateCard = itemView.findViewById(R.id.ratingCard);
        parentView = itemView.findViewById(R.id.parent_view);
        showmore = itemView.findViewById(R.id.showmore);
        time = itemView.findViewById(R.id.time);
        swipeLayout = itemView.findViewById(R.id.SwipeLayout);
        ivDelete = itemView.findViewById(R.id.ivDelete);
        midDot = itemView.findViewById(R.id.midDot);
        // Every star starts unselected. The tint below is applied only when both the current event
        // and its colour scheme are non-null, and Color.parseColor throws IllegalArgumentException
        // if the scheme string is not a colour it can parse.
        first.setSelected(false);
        second.setSelected(false);
        third.setSelected(false);
        fourth.setSelected(false);
        fifth.setSelected(false);
        if(AppSingleton.getInstance().getCurrentEvent() != null && AppSingleton.getInstance().getCurrentEvent().getColourScheme() != null) {
            first.setColorFilter(Color.parseColor(AppSingleton.getInstance().getCurrentEvent().getColourScheme()));
            second.setColorFilter(Color.parseColor(AppSingleton.getInstance().getCurrentEvent().getColourScheme()));
            third.setColorFilter(Color.parseColor(AppSingleton.getInstance().getCurrentEvent().getColourScheme()));
            fourth.setColorFilter(Color.parseColor(AppSingleton.getInstance().getCurrentEvent().getColourScheme()));
            fifth.setColorFilter(Color.parseColor(AppSingleton.getInstance().getCurrentEvent().getColourScheme()));
        }
    }

    /**
     * The First click listener action
     */
    private class FirstClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // For example, tapping the third star selects first to third, clears fourth and fifth,
            // and submits 3; this one selects only the first star and submits 1.
            first.setSelected(true);
            second.setSelected(false);
            third.setSelected(false);
            fourth.setSelected(false);
            fifth.setSelected(false);
            setSessionRating(1);
        }
    }

    /**
     * The Second click listener action
     */
    private class SecondClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            first.setSelected(true);
            second.setSelected(true);
            third.setSelected(false);
            fourth.setSelected(false);
            fifth.setSelected(false);
            setSessionRating(2);
        }
    }

    /**
     * The Third click listener action
     */
    private class ThirdClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            first.setSelected(true);
            second.setSelected(true);
            third.setSelected(true);
            fourth.setSelected(false);
            fifth.setSelected(false);
            setSessionRating(3);
        }
    }

    /**
     * The Fourth click listener action
     */
    private class FourthClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            first.setSelected(true);
            second.setSelected(true);
            third.setSelected(true);
            fourth.setSelected(true);
            fifth.setSelected(false);
            setSessionRating(4);
        }
    }

    /**
     * The Fifth click listener action
     */
    private class FifthClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            first.setSelected(true);
            second.setSelected(true);
            third.setSelected(true);
            fourth.setSelected(true);
            fifth.setSelected(true);
            // All five stars are selected, and 5 is the highest value submitted.
            setSessionRating(5);
        }
    }
    /**
     * Sets session rating
     * @param rating the rating number
     */
    private void setSessionRating(int rating) {

       // The star listeners pass only 1 to 5; a 0 or a missing current event skips analytics but
       // still posts and notifies.
       if (rating != 0 && AppSingleton.getInstance().getCurrentEvent() != null) {
           // The Mixpanel instance is looked up by the project token held in string resources.
           MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(ctx, ctx.getString(R.string.mixpanel_project_token));
           try {
               JSONObject props = new JSONObject();
               // The property name joins the fixed prefix, the event id and "_rating". The
               // Firebase bundle below uses the same name, so both analytics services record the
               // rating under one key.
               props.put("X97KD1NJGR_" + AppSingleton.getInstance().getCurrentEvent().getEventId() + "_rating", rating);
               mixpanelAPI.track(ctx.getString(R.string.session_rating_given), props);
           } catch (JSONException e) {
               // A JSON failure is only logged. Firebase logging, the backend post and the
               // callback still go ahead.
               Log.e(TAG, "Unable to add properties to JSONObject", e);
           }

           FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
           Bundle params = new Bundle();
           params.putInt("X97KD1NJGR_" + AppSingleton.getInstance().getCurrentEvent().getEventId() + "_rating", rating);
           mFirebaseAnalytics.logEvent(ctx.getString(R.string.session_rating_given), params);
        }
        // Runs whether or not analytics were logged. The rating value is captured now, while the
        // session id and rating state are read only when the task runs.
        HCApplication.addTaskToExecutor(new PostSessionRatingRunnable(rating));
        ratingNotificationActionCallback.onRated(notificationID, holder);
    }
    /**
     * The Post Session Rating Runnable, as a background thread,
     * sends rating using Firebase to the backend.
     */
    private class PostSessionRatingRunnable implements Runnable {
        private int value;
       /**
        * Holds the 1–5 value chosen at tap time so the background thread does not read the star
        * views.
        */
       public PostSessionRatingRunnable(int value){
            this.value = value;
        }

        @Override
        public void run(){
            // The user id is read from the profile at run time on the background thread.
            String userId = AppSingleton.getInstance().getProfile().getUserId();
            // hasExistingRating and ratingKey are sent as they stand when this runs. Both
            // completion callbacks are empty, so the returned key is not stored and errors produce
            // no visible effect.
            fireBaseManager.setSessionRating(mSessionId, userId, value, hasExistingRating, ratingKey,"" , new FireBaseManager.OnCompletionListenerForRating() {
                @Override
                public void onComplete(String ratingKey) {

                }

                @Override
                public void onError(String errorMessage, String error) {

                }
            });
        }
    }

    /**
     * An Inner Class of type The Check Rate For This Session Method, as a background thread,
     * checks rating using Firebase to the backend.
     */
    private class CheckRateForThisSessionRunnable implements Runnable {

        @Override
        public void run() {
            checkSessionRate();
        }

        /**
         * Check rating using Firebase to the backend.
         */
        private void checkSessionRate(){
            // Subscribes to the whole session ratings path. Each callback unsubscribes on its
            // first result or failure, so the subscription acts as a one-shot read.
            fireBaseManager.subscribeForGetData(fireBaseManager.getPathManager().getSessionRatings(), new GetSessionRatingCallback(), SessionRating.class);
        }

        /**
         * An Inner Class of type The Get Session Rating Callback from back-end.
         */
        private class GetSessionRatingCallback implements IFirebaseManager.OnItemsResultCallback<SessionRating>{

            @Override
            public void onItemsResult(HashMap<String, SessionRating> items) {
                // Unsubscribing first keeps later updates on the path from re-running this scan.
                fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getSessionRatings());
                if(items != null){
                    String currentUserId= AppSingleton.getInstance().getProfile().getUserId();
                    // When the profile has no user id, the id saved in AuthPreferences is used for
                    // matching instead.
                    if (currentUserId == null) {
                        AuthPreferences authPreferences = new AuthPreferences(ctx);
                        currentUserId = authPreferences.getUserId();
                    }
                    Iterator<String> iterator = items.keySet().iterator();
                    // Null entries are skipped, and the loop stops at the first rating whose user
                    // and session both match ignoring case. For example, with entries k1 belonging
                    // to another user and k2 belonging to this user on this session, the result is
                    // ratingKey = k2.
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        SessionRating sessionRating = items.get(key);
                        if(sessionRating == null) continue;
                        if(sessionRating.getUserId().equalsIgnoreCase(currentUserId) && sessionRating.getSessionId().equalsIgnoreCase(mSessionId)){
                            hasExistingRating = true;
                            ratingKey = key;
                            break;
                        }
                    }

                }

            }

            @Override
            public void onFailure() {
                // A failed read only unsubscribes, so hasExistingRating stays false and ratingKey
                // stays null.
                fireBaseManager.unSubscribe(fireBaseManager.getPathManager().getSessionRatings());
            }
        }
    }
}

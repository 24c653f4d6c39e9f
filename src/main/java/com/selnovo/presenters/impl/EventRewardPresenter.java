/*
 * Backs the rewards screen. getdata registers for event configuration updates and queues a task
 * that subscribes to the current user's rewards path. Each result becomes a list for the view,
 * with every reward tagged with its key. release stops observing, unsubscribes the rewards path
 * and removes the queued task. authPreferences is only created inside that task, so unsubscribing
 * depends on the task having run.
 */
package com.selnovo.presenters.impl;

import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.Rewards;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IEventRewardPresenter;
import com.selnovo.views.IEventRewardView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class EventRewardPresenter implements IConfigurationEventObserver, IEventRewardPresenter {
    private static final String TAG = "EventRewardPresenter";

    IEventRewardView view;
    private GetDataRunnable getDataRunnable;
    AuthPreferences authPreferences;

    public EventRewardPresenter(IEventRewardView view) {
        this.view = view;

    }

    /**
     * Get rewards data
     */
    @Override
    public void getdata() {

        // One runnable instance is reused across calls, so release can remove that same instance
        // from the executor.
        if (getDataRunnable == null) {
            getDataRunnable = new GetDataRunnable();
        }
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        HCApplication.addTaskToExecutor(getDataRunnable);
    }

    /**
     * Stop all work
     */
    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        FireBaseManager firebaseManager = FireBaseManager.getInstance();
        // authPreferences stays null until GetDataRunnable runs; before then no rewards
        // subscription exists.
        if (authPreferences != null) {
            firebaseManager.unSubscribe(firebaseManager.getPathManager().getRewardsPath(authPreferences.getUserId()));
        }
        HCApplication.removeTaskFromExecutor(getDataRunnable);
    }

    @Override
    public void notifyUpdate(Event data) {

        if (data != null && data.getColourScheme() != null) {
            view.applyColorScheme(data.getColourScheme());
        }
    }

    private class GetDataRunnable implements Runnable {

        @Override
        public void run() {

            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            // Stored in the field so release can rebuild the same rewards path for unsubscribing.
            authPreferences = new AuthPreferences(HCApplication.mApplicationContext);
            firebaseManager.subscribeForGetData2(firebaseManager.getPathManager().getRewardsPath(authPreferences.getUserId()), new GetLoyaltyData(), Rewards.class);
        }

        private class GetLoyaltyData implements IFirebaseManager.OnItemsResultCallback2<Rewards> {


            @Override
            public void onItemsResult(LinkedHashMap<String, Rewards> result) {

                Log.e(TAG, "onItemsResult: " + result);

                // Copies each map key into its reward as the reward id, so the view's list items
                // carry the key they were stored under.
                for (String key : result.keySet()) {
                    Rewards rewards = result.get(key);
                    rewards.setRewardId(key);
                }

                // The list follows the LinkedHashMap's iteration order.
                view.setData(new ArrayList<>(result.values()));
            }

            @Override
            public void onFailure() {

                Log.e(TAG, "onFailure:");

            }
        }

    }
}

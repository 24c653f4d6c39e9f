/*
 * Shows the user's loyalty tasks as a list grouped under day headers, and applies the event's
 * colour scheme when EventDataWrapper reports a new event. getdata registers for configuration
 * updates and queues one reusable runnable that subscribes to the user's task path in Firebase.
 * When that subscription yields tasks, they become a flat list of section headers and tasks. When
 * it yields none, the same kind of list is built from a REST request instead. release undoes the
 * registration, the subscription and the queued task.
 */
package com.selnovo.presenters.impl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.TaskParent;
import com.selnovo.models.db.TaskSection;
import com.selnovo.models.db.Tasks;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IEventHistoryPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.views.IEventHistoryView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class EventHistoryPresenter implements IConfigurationEventObserver, IEventHistoryPresenter {

    private static final String TAG = EventHistoryPresenter.class.getSimpleName();
    IEventHistoryView view;
    AuthPreferences authPreferences;
    /**
     * Created on the first getdata call and reused afterwards, so release can remove the same
     * instance from the executor.
     */
    private GetDataRunnable getDataRunnable;

    public EventHistoryPresenter(IEventHistoryView view) {
        this.view = view;
    }

    @Override
    public void getdata() {
        if (getDataRunnable == null) getDataRunnable = new GetDataRunnable();
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        HCApplication.addTaskToExecutor(getDataRunnable);
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        FireBaseManager firebaseManager = FireBaseManager.getInstance();
        // authPreferences is assigned only in GetDataRunnable.run; before that runnable has
        // executed there is no subscription to remove.
        if (authPreferences != null)
            firebaseManager.unSubscribe(firebaseManager.getPathManager().getTaskPath(authPreferences.getUserId()));
        // Removes the runnable from the executor in case it has not run yet; getDataRunnable is
        // still null here if getdata was never called.
        HCApplication.removeTaskFromExecutor(getDataRunnable);
    }

    @Override
    public void notifyUpdate(Event newEvent) {
        // An event without a colour scheme leaves the current colours in place.
        if (newEvent != null && newEvent.getColourScheme() != null)
            view.applyColorScheme(newEvent.getColourScheme());
    }

    private class GetDataRunnable implements Runnable {

        @Override
        public void run() {
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            // The user id read here names the Firebase path to subscribe to, and release uses it
            // again to unsubscribe.
            authPreferences = new AuthPreferences(HCApplication.mApplicationContext);
            firebaseManager.subscribeForGetData2(firebaseManager.getPathManager().getTaskPath(authPreferences.getUserId()), new GetLoyaltyData(), Tasks.class);
        }

        /**
         * Each call rebuilds the task list from scratch and hands the whole list to the view.
         */
        private class GetLoyaltyData implements IFirebaseManager.OnItemsResultCallback2<Tasks> {
            @Override
            public void onItemsResult(LinkedHashMap<String, Tasks> items) {
                // A null or empty result takes the REST fallback in the else branch.
                if (items != null && items.size() > 0) {
                    List<TaskParent> tasks = new ArrayList<>();
                    List<String> header = new ArrayList<>();
                    for (String key : items.keySet()) {
                        Tasks loyalty_task = items.get(key);
                        // The Firebase key becomes the task id.
                        loyalty_task.setTaskId(key);
                        // A TaskSection is inserted before a task of day 1, 2 or 3 when header
                        // lacks that day's literal label. Tasks of any other day get no section
                        // and simply follow. Tasks keep the map's key order, so keys t1 (day 1)
                        // and t2 (day 5) give the list section, t1, t2.
                        if (loyalty_task.getDay() == 1 && !header.contains(
                                "DAY 1 REWARD TASKS")) {
                            header.add(HCApplication.mApplicationContext.getString(R.string.day_1_reward_task));
                            TaskSection section = new TaskSection();
                            section.setHeader(HCApplication.mApplicationContext.getString(R.string.day_1_reward_task));
                            tasks.add(section);
                        } else if (loyalty_task.getDay() == 2 && !header.contains(
                                "DAY 2 REWARD TASKS")) {
                            header.add(HCApplication.mApplicationContext.getString(R.string.day_2_reward_task));
                            TaskSection section = new TaskSection();
                            section.setHeader(HCApplication.mApplicationContext.getString(R.string.day_2_reward_task));
                            tasks.add(section);
                        } else if (loyalty_task.getDay() == 3 && !header.contains(
                                "DAY 3 REWARD TASKS")) {
                            header.add(HCApplication.mApplicationContext.getString(R.string.day_3_reward_task));
                            TaskSection section = new TaskSection();
                            section.setHeader(HCApplication.mApplicationContext.getString(R.string.day_3_reward_task));
                            tasks.add(section);
                        }
                        // Every task is added, whether or not a section was inserted before it.
                        tasks.add(loyalty_task);
                    }
                    view.updateData(tasks);
                } else {
                    NetworkManager networkManager = new NetworkManager();
                    // The fallback needs both the event name and the user id from AppSingleton;
                    // without them the view gets no update.
                    if (AppSingleton.getInstance().getEventName() != null
                            && AppSingleton.getInstance().getUserId() != null) {
                        Call<Object> call = networkManager.getTask(AppSingleton.getInstance().getEventName(), AppSingleton.getInstance().getUserId());
                        try {
                            // execute runs the Retrofit call synchronously on the thread that
                            // delivers this callback.
                            Response<Object> response = call.execute();
                            if (response != null && response.body() != null) {
                                Log.e(TAG, "onItemsResult: " + response.body());

                                List<TaskParent> tasks = new ArrayList<>();
                                List<String> header = new ArrayList<>();
                                // Copying Gson's LinkedTreeMap into a LinkedHashMap keeps the
                                // response's key order for the loop below.
                                HashMap<String, Object> taskList = new LinkedHashMap<>((LinkedTreeMap<String, Object>) response.body());
                                for (String key : taskList.keySet()) {
                                    // Gson parsed the body into generic maps, so each value is
                                    // written back to JSON and then read again as Tasks.
                                    Tasks loyalty_task = new Gson().fromJson(new Gson().toJson(taskList.get(key)), Tasks.class);
                                    loyalty_task.setTaskId(key);
                                    if (loyalty_task.getDay() == 1 && !header.contains(
                                            "DAY 1 REWARD TASKS")) {
                                        header.add(HCApplication.mApplicationContext.getString(R.string.day_1_reward_task));
                                        TaskSection section = new TaskSection();
                                        section.setHeader(HCApplication.mApplicationContext.getString(R.string.day_1_reward_task));
                                        tasks.add(section);
                                    } else if (loyalty_task.getDay() == 2 && !header.contains(
                                            "DAY 2 REWARD TASKS")) {
                                        header.add(HCApplication.mApplicationContext.getString(R.string.day_2_reward_task));
                                        TaskSection section = new TaskSection();
                                        section.setHeader(HCApplication.mApplicationContext.getString(R.string.day_2_reward_task));
                                        tasks.add(section);
                                    } else if (loyalty_task.getDay() == 3 && !header.contains(
                                            "DAY 3 REWARD TASKS")) {
                                        header.add(HCApplication.mApplicationContext.getString(R.string.day_3_reward_task));
                                        TaskSection section = new TaskSection();
                                        section.setHeader(HCApplication.mApplicationContext.getString(R.string.day_3_reward_task));
                                        tasks.add(section);
                                    }
                                    tasks.add(loyalty_task);
                                }
                                // The REST path builds the same kind of section and task list as
                                // the Firebase path above.
                                view.updateData(tasks);
                            }
                        } catch (IOException e) {
                            // A network failure is only printed, and the view is left as it was.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure() {

                // Failures are only logged, and the view gets no update.
                Log.e(TAG, "onFailure:");
            }
        }

    }
}

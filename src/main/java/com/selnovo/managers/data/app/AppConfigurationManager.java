/*
 * Singleton that keeps a Firebase subscription on the configuration path, caches the latest
 * non-null AppConfig and pushes it to registered IAppDataObserver instances. start() and stop()
 * check the status so repeated calls do not subscribe or unsubscribe twice. A newly subscribed
 * observer receives the cached configuration at once, then every later update.
 */
package com.selnovo.managers.data.app;

import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.AppConfig;
import com.selnovo.observers.IAppDataObserver;

import java.util.ArrayList;
import java.util.List;

public class AppConfigurationManager implements IAppDataManager {
    /**
     * Refers to IAppDataManager.Status, inherited through the interface; it is null until start()
     * first runs.
     */
    private Status currentStatus;
    private List<IAppDataObserver> observers = new ArrayList<>();
    private AppConfig appConfig;
    private static AppConfigurationManager sInstance;

    private AppConfigurationManager() {
    }

    public static AppConfigurationManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfigurationManager();
        }
        return sInstance;
    }

    @Override
    public void start() {
        if (currentStatus != Status.WORKING) {
            startListening();
        }
    }

    @Override
    public void stop() {
        if (currentStatus == Status.WORKING) {
            stopListening();
        }
    }

    private void startListening() {
        currentStatus = Status.WORKING;
        FireBaseManager.getInstance().subscribeForGetItem(FireBaseManager.getInstance().getPathManager().getConfigPath(), new AppConfigCallback(), AppConfig.class);
    }

    private void stopListening() {
        currentStatus = Status.STOPPED;
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getConfigPath());
    }

    @Override
    public void subscribe(IAppDataObserver observer) {
        try {
            // Duplicate observers are ignored, so nobody is notified twice for one update.
            if (!observers.contains(observer)) {
                observers.add(observer);
                if (appConfig != null) {
                    observer.notifyAppConfiguration(appConfig);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unSubscribe(IAppDataObserver observer) {
        observers.remove(observer);
    }

    private void notifyObservers(AppConfig appConfig) {
        for (IAppDataObserver observer : observers) {
            observer.notifyAppConfiguration(appConfig);
        }
    }

    @Override
    public void destroy() {
        // After destroy the observer list is null, so this old instance must not be used again;
        // getInstance() creates a new one.
        stop();
        sInstance = null;
        observers.clear();
        observers = null;
    }

    private class AppConfigCallback implements IFirebaseManager.OnItemResultCallback<AppConfig> {
        @Override
        public void onItemResult(AppConfig result) {
            // Null results are skipped, keeping the previously cached configuration; failures are
            // ignored entirely.
            if (result != null) {
                appConfig = result;
                notifyObservers(appConfig);
            }
        }

        @Override
        public void onFailure() {
        }
    }
}

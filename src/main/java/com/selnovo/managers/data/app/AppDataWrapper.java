/*
 * Singleton bridge that subscribes itself to AppConfigurationManager and fans each configuration
 * update out to its own IAppConfigurationDataObserver list, caching the latest value so late
 * observers get it immediately.
 */
package com.selnovo.managers.data.app;

import com.selnovo.models.db.AppConfig;
import com.selnovo.observables.IAppDataObservable;
import com.selnovo.observers.IAppConfigurationDataObserver;
import com.selnovo.observers.IAppDataObserver;

import java.util.ArrayList;
import java.util.List;

public class AppDataWrapper implements IAppDataObservable, IAppDataObserver {
    private static AppDataWrapper sInstance;
    private List<IAppConfigurationDataObserver> appConfigObservers = new ArrayList<>();
    private AppConfig appConfig;

    private AppDataWrapper() {
    }

    public static AppDataWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new AppDataWrapper();
        }
        return sInstance;
    }

    @Override
    public void notifyAppConfiguration(AppConfig appConfig) {
        this.appConfig = appConfig;
        for (IAppConfigurationDataObserver observer : appConfigObservers) {
            observer.notifyUpdate(appConfig);
        }
    }

    @Override
    public void addAppConfigurationObserver(IAppConfigurationDataObserver observer) {
        if (!appConfigObservers.contains(observer)) {
            appConfigObservers.add(observer);
            if (appConfig != null) {
                observer.notifyUpdate(appConfig);
            }
        }
        // The list always holds the given observer here, so this always runs; start() does nothing
        // while already working and subscribe() ignores the repeated registration.
        if (!appConfigObservers.isEmpty()) {
            AppConfigurationManager.getInstance().start();
            AppConfigurationManager.getInstance().subscribe(this);
        }
    }

    @Override
    public void removeAppConfigurationObserver(IAppConfigurationDataObserver observer) {
        appConfigObservers.remove(observer);
        // Removing the last observer unsubscribes this wrapper but does not stop
        // AppConfigurationManager, so its Firebase listening continues.
        if (appConfigObservers.isEmpty()) {
            AppConfigurationManager.getInstance().unSubscribe(this);
        }
    }

    /**
     * Leaves the AppConfigurationManager subscription as it is; only the local observers and the
     * singleton reference are cleared.
     */
    public void destroy() {
        appConfigObservers.clear();
        sInstance = null;
    }
}

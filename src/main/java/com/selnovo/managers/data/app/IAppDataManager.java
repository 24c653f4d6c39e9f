/*
 * Lifecycle contract for data managers: start, stop, observer subscription, destroy, plus a shared
 * running-status enum.
 */
package com.selnovo.managers.data.app;

import com.selnovo.observers.IAppDataObserver;

public interface IAppDataManager {
    void start();

    void stop();

    void subscribe(IAppDataObserver event);

    void unSubscribe(IAppDataObserver event);

    void destroy();

    enum Status {
        WORKING, STOPPED
    }
}

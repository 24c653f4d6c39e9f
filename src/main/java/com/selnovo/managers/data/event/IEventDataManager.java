/*
 * Contract for event data managers that listen for data between start and stop and push it to
 * subscribed observers.
 */
package com.selnovo.managers.data.event;

import com.selnovo.observers.IEventDataObserver;

public interface IEventDataManager {
    public static enum Status {
        WORKING,
        STOPPED
    }
    void start();
    void stop();
    void subscribe(IEventDataObserver observer);
    void unSubscribe(IEventDataObserver observer);
    void destroy();
}

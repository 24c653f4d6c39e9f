/*
 * Lazily created process-wide singleton with no state or operations beyond getInstance.
 */
package com.selnovo.managers.data.app;

public class EventsOfAppManager {
    private static EventsOfAppManager sInstance;

    private EventsOfAppManager() {
    }

    public static EventsOfAppManager getInstance() {
        if (sInstance == null) {
            sInstance = new EventsOfAppManager();
        }
        return sInstance;
    }

}

/*
 * Subscription contract whose listeners are AppMainEventsActivity.SearchActionCallback instances,
 * added and removed by reference.
 */
package com.selnovo.observables;

import com.selnovo.activities.app.AppMainEventsActivity;

public interface IEventActivityObservable {

    void addObserver(AppMainEventsActivity.SearchActionCallback observer);

    void removeObserver(AppMainEventsActivity.SearchActionCallback observer);
}

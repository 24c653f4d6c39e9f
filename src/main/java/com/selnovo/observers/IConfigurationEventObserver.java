/*
 * Callback that receives an Event, registered through
 * IEventDataObservable.addConfigurationEventObserver.
 */
package com.selnovo.observers;

import com.selnovo.models.db.Event;

public interface IConfigurationEventObserver {

    void notifyUpdate(Event event);

}

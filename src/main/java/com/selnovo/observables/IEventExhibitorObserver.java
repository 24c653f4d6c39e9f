/*
 * Callback that receives the exhibitor list as a List of Exhibitor.
 */
package com.selnovo.observables;

import com.selnovo.models.db.Exhibitor;

import java.util.List;

public interface IEventExhibitorObserver {

    void notifyExhibitorsUpdate(List<Exhibitor> exhibitors);
}

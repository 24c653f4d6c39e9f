/*
 * Callback that receives sessions as a HashMap from String keys to Session values.
 */
package com.selnovo.observables;

import com.selnovo.models.db.Session;

import java.util.HashMap;

public interface IEventSessionsObserver {

    void notifySessionsUpdate(HashMap<String, Session> sessions);
}

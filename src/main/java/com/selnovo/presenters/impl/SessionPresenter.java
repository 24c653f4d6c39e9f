/*
 * Keeps a list of attendees marked as attending a session, read from Firebase. getData subscribes
 * to the session attendees path. Each result maps attendee ids to flags, and only ids flagged true
 * that are also found in the event attendee manager are kept. Each result replaces the whole list;
 * a null result empties it.
 */
package com.selnovo.presenters.impl;

import android.util.Log;

import com.selnovo.managers.data.event.EventAttendeesManager;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Attendee;
import com.selnovo.presenters.interfaces.ISessionPresenter;
import com.selnovo.singletons.AppSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionPresenter implements ISessionPresenter {
    /**
     * Replaced in place by each Firebase result rather than reassigned, so any holder of this list
     * sees the change.
     */
    private List<Attendee> attendeesOfSession;

    public SessionPresenter() {
        attendeesOfSession = new ArrayList<>();
    }

    @Override
    public void getData() {
        FireBaseManager manager = FireBaseManager.getInstance();
        manager.subscribeForGetItem(manager.getPathManager().getSessionsAttendees(),
                new GetSessionAttendeesCallback());
    }

    private class GetSessionAttendeesCallback implements IFirebaseManager.OnMapResultCallback {
        @Override
        public void onItemResult(HashMap map) {
            if (map != null) {
                String userId = AppSingleton.getInstance().getProfile().getUserId();
                HashMap<String, Attendee> attendeeHashMap = EventAttendeesManager.getInstance().getAttendees();
                List<Attendee> recentAttendees = new ArrayList<>();
                for (Object key : map.keySet()) {
                    if (userId.equalsIgnoreCase((String) key)) {}
                    // Values are read as Booleans; only entries flagged true count as attending.
                    if ((boolean) map.get(key)) {
                        Attendee att = attendeeHashMap.get((String) key);
                        // Ids with no matching attendee in the event attendee map are skipped.
                        if (att != null) recentAttendees.add(att);
                    }
                }
                // Results are collected first and swapped in at the end, so the list never holds a
                // partial result.
                attendeesOfSession.clear();
                attendeesOfSession.addAll(recentAttendees);
            } else {
                attendeesOfSession.clear();
                attendeesOfSession.addAll(new ArrayList<Attendee>());
            }
        }

        @Override
        public void onFailure() {
            // On failure the list keeps its previous contents.
            Log.v("AGENDA", "GET ATTENDEES OF SESSION IS FAILED");
        }
    }
}

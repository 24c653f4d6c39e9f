/*
 * Discover screen callbacks: an event list, a colour string, an access-denied message, and
 * showEvent.
 */
package com.selnovo.views;

import com.selnovo.models.db.Event;

import java.util.List;

public interface IDiscoverEventView {
    void setDiscoverEventData(List<Event> data);

    void setColorScheme(String color);

    void showAlertAccessDenied(String message);

    void showEvent();
}

/*
 * Contract for a container screen: it receives its Container, the featured, upcoming and personal
 * event lists and search results, and it opens, adds or subscribes to a single Event, with
 * progress and colour handling.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.db.Container;
import com.selnovo.models.db.Event;

import java.util.List;

public interface IAppMainContainerView {
    void setContainerData(Container data);

    void showFeatureEvents(List<Event> events);

    void showUpcomingEvents(List<Event> events);

    void showMyEvents(List<Event> events);

    void openEvent(Event event);

    void setMainColor(String color);

    void addEvent(Event event);

    void subscribeEvent(Event event);

    void showProgressDialog();

    void dismissProDialog();

    void showSearchResult(List<Event> data);

    void showAlertAccessDenied(String message);

    void showEvent();

    Context getContext();

    /**
     * Receives the list of events after a removal succeeds.
     */
    void successRemoved(List<Event> events);
}

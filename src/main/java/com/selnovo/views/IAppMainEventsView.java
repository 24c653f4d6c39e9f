/*
 * Callbacks for the main events screen: three event lists, a container list, search results, an
 * AppConfig for colour, and single-event actions such as open, add, subscribe and showing a demo.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.db.AppConfig;
import com.selnovo.models.db.Container;
import com.selnovo.models.db.Event;

import java.util.List;

public interface IAppMainEventsView {
    void showFeatureEvents(List<Event> events);

    void showUpcomingEvents(List<Event> events);

    void showMyEvents(List<Event> events);

    /**
     * Takes the whole AppConfig rather than a colour string, unlike the container view's
     * setMainColor.
     */
    void setMainColor(AppConfig appConfig);

    void subsribeEvent(Event event);

    void addEvent(Event event);

    void openEvent(Event event);

    void showContainer(List<Container> containers);

    void showProgressDialog();

    void dismissProDialog();

    void showAlertAccessDenied(String message);

    void showSearchResult(List<Event> data);

    void redirectToProfile();

    /**
     * Receives a single Event, unlike the list-based show methods.
     */
    void showDemoEvent(Event event);

    void showEvent();

    Context getContext();
}

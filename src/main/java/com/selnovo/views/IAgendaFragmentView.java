/*
 * Contract for the agenda screen: the implementer supplies its Page and a progress dialog, and
 * receives agenda entries grouped by AgendaDateItem or by Track, each paired with a map of Session
 * objects keyed by string.
 */
package com.selnovo.views;

import com.selnovo.models.IAgenda;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Session;
import com.selnovo.models.db.Track;
import com.selnovo.models.temp.AgendaDateItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IAgendaFragmentView {
    Page getPage();
    void showProgressDialog();
    void dismissProgressDialog();
    void applyColorScheme(String colour);
    /**
     * Keys are date items mapped to their agenda entries; the sessions map is passed separately
     * alongside the grouped entries.
     */
    void updateByTimeData(Map<AgendaDateItem, List<IAgenda>> agendaAll, HashMap<String, Session> sessions);
    void updateByTrackData(Map<Track, List<IAgenda>> agendaAll, HashMap<String, Session> agendaByTrackSessions);
    void updateMyAgendaData(Map<AgendaDateItem, List<IAgenda>> agenda, HashMap<String, Session> sessions);
    /**
     * The map is nested: an outer string key leads to an inner map from string to a Boolean flag.
     */
    void setAttendeeOfSession(HashMap<String, HashMap<String, Boolean>> attendeesMap);
}

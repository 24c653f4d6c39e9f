/*
 * Contract for the attendee list screen: it supplies its Page and receives attendees grouped by
 * category string, users keyed by string, search text, a colour and progress calls.
 */
package com.selnovo.views;

import com.selnovo.models.db.Attendee;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.User;

import java.util.List;
import java.util.Map;

public interface IAttendeesFragmentView {
    Page getPage();
    void updateData(Map<String, List<Attendee>> attendeesByCategory);
    void updateUsers(Map<String, User> users);
    void showProgressDialog();
    void dismissProgressDialog();
    void searchData(String text);
    void applyColorScheme(String color);

}

/*
 * A venues callback that takes EventsMap entries, plus a Page getter.
 */
package com.selnovo.views;

import com.selnovo.models.db.EventsMap;
import com.selnovo.models.db.Page;

import java.util.List;

public interface IEventVenuesView {
    void showVenues(List<EventsMap> venues);
    Page getPage();
}

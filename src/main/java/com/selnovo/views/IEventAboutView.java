/*
 * Contract for the event about screen: it supplies its Page and application Context, shows or
 * hides progress, and receives the Event and a colour.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.db.Event;
import com.selnovo.models.db.Page;

public interface IEventAboutView {
    void showProgressDialog();

    void dismissProgressDialog();

    void updateData(Event hcEvent);

    Context getAppContext();

    Page getPage();

    void applyColorScheme(String colour);
}

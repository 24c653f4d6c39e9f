/*
 * Contract for the intro induction screen: progress, an Event, a colour string, and getters for
 * the application Context and Page.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.db.Event;
import com.selnovo.models.db.Page;

public interface IEventIntroInductionView {
    void showProgressDialog();
    void dismissProgressDialog();
    void updateData(Event data);
    void applyColorScheme(String colour);
    Context getAppContext();
    Page getPage();
}

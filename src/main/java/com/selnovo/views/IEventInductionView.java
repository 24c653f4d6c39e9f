/*
 * Induction screen callbacks: progress, an Event, a colour string, and an application Context
 * getter.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.db.Event;

public interface IEventInductionView {
    void showProgressDialog();
    void dismissProgressDialog();
    void updateData(Event data);
    Context getAppContext();
    void applyColorScheme(String colour);
}

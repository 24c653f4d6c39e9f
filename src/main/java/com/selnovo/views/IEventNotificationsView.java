/*
 * Notifications screen callbacks for an HCNotification list and a colour, plus a Context getter.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.db.HCNotification;

import java.util.List;

public interface IEventNotificationsView {
    void updateData(List<HCNotification> notifications);
    void applyColorScheme(String colourScheme);
    Context getContext();
}

/*
 * Scavenger item screen callbacks: progress, a colour, and updateUI with the hunt plus three
 * strings.
 */
package com.selnovo.views;

import com.selnovo.models.db.ScavengerHunt;

public interface IEventScavengerItemView {
    void showProgressDialog();
    void dismissProgressDialog();
    /**
     * All three trailing arguments are Strings, so swapping them still compiles; keep the order.
     */
    void updateUI(ScavengerHunt data, String attendeeObjectId, String attendeeProjectKey, String hcId);
    void applyColorScheme(String colour);
}

/*
 * Callbacks a sponsors screen exposes: its Page, sponsors grouped by SponsorCategory, showing or
 * hiding a progress dialog, and UI refresh.
 */
package com.selnovo.views;

import com.selnovo.models.db.Page;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.db.SponsorCategory;

import java.util.List;
import java.util.Map;

public interface IMySponsorsFragmentView {
    public Page getPage();

    void updateData(Map<SponsorCategory,List<Sponsor>> sponsorsMap);

    void showProgressDialog();

    void dismissProgressDialog();

    void updateUI();
}

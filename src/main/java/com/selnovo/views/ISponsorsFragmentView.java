package com.selnovo.views;

import com.selnovo.models.db.Page;
import com.selnovo.models.db.Sponsor;
import com.selnovo.models.db.SponsorCategory;

import java.util.List;
import java.util.Map;

/**
 * Fragment View Interface for sponsors associated with an event
 */
public interface ISponsorsFragmentView {

    public Page getPage();

    /**
     * Sponsors arrive grouped, each SponsorCategory keyed to its own list of sponsors.
     */
    void updateData(Map<SponsorCategory, List<Sponsor>> allSponsors);

    void showProgressDialog();

    void dismissProgressDialog();

    void updateUI();
}

/*
 * Callback that receives sponsors grouped by category, with each SponsorCategory key mapping to
 * its List of Sponsor.
 */
package com.selnovo.observables;

import com.selnovo.models.db.Sponsor;
import com.selnovo.models.db.SponsorCategory;

import java.util.HashMap;
import java.util.List;

public interface IEventSponsorObserver {

    void notifyUpdate(HashMap<SponsorCategory, List<Sponsor>> sponsorCategories);
}

/*
 * Shows the sponsor fragment built from the listener and the Page stored by setPage.
 */
package com.selnovo.menu.strategies;

import com.selnovo.HCApplication;
import com.selnovo.fragments.events.Sponsor.SponsorFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class SponsorsStrategy implements IMenuStrategy {
	private Page page;

	@Override
	public Page setPage(Page page) {
        this.page = page;
		return page;
	}

	@Override
	public void runAction(IEventMainControllerListener listener) {
        // Sets the shared static flag before showing the fragment. ExhibitorsStrategy resets it to
        // false, so the flag reflects whichever of the two ran last.
        HCApplication.isFromSponsor = true;
        listener.showFragment(SponsorFragment.newInstance(listener, page));
	}

}

/*
 * Shows the exhibitor fragment built from the listener and the Page stored by setPage.
 */
package com.selnovo.menu.strategies;

import com.selnovo.HCApplication;
import com.selnovo.fragments.events.Exhibitor.ExhibitorFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class ExhibitorsStrategy implements IMenuStrategy {
	private Page page;

	@Override
	public Page setPage(Page page) {
		this.page = page;
		return page;
	}

	@Override
	public void runAction(IEventMainControllerListener listener) {
        // Clears the shared static flag before showing the fragment. SponsorsStrategy sets the
        // same flag to true, so its value reflects whichever of the two ran last.
        HCApplication.isFromSponsor = false;
        listener.showFragment(ExhibitorFragment.newInstance(listener, page));
	}

}

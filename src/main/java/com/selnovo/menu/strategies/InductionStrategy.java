/*
 * Stores the Page given to setPage. runAction builds the intro induction fragment from the
 * listener and that page and passes it to the listener to show.
 */
package com.selnovo.menu.strategies;

import com.selnovo.fragments.events.induction.EventIntroInductionFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class InductionStrategy implements IMenuStrategy {
	private Page page;

	@Override
	public Page setPage(Page page) {
        this.page = page;
		return page;
	}
	
	@Override
	public void runAction(IEventMainControllerListener listener) {
	    listener.showFragment(EventIntroInductionFragment.newInstance(listener, page));
	}

}

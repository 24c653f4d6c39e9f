/*
 * Keeps the Page given by setPage. On runAction it builds the scavenger fragment from the listener
 * and page and has the listener show it.
 */
package com.selnovo.menu.strategies;

import com.selnovo.fragments.events.EventScavengerFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class ScavengerStrategy implements IMenuStrategy {
	private Page page;

	@Override
	public Page setPage(Page page) {
        this.page = page;
		return page;
	}

	@Override
	public void runAction(IEventMainControllerListener listener) {
		listener.showFragment(EventScavengerFragment.newInstance(listener, page));
	}

}

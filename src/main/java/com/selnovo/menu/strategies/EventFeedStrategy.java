/*
 * Stores the Page passed to setPage and returns it. runAction then creates the feed fragment from
 * the listener and that page and has the listener show it.
 */
package com.selnovo.menu.strategies;

import com.selnovo.fragments.events.EventFeedFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class EventFeedStrategy implements IMenuStrategy {
	private Page page;

	@Override
	public Page setPage(Page page) {
        this.page = page;
		return page;
	}

	@Override
	public void runAction(IEventMainControllerListener listener) {
		listener.showFragment(EventFeedFragment.newInstance(listener, page));
	}

}

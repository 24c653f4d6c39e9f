/*
 * Keeps the Page from setPage. On runAction it builds the web item fragment from the listener and
 * that page, then has the listener display it.
 */
package com.selnovo.menu.strategies;

import com.selnovo.fragments.events.EventWebItemFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class WebItemStrategy implements IMenuStrategy {
	private Page page;

	@Override
	public Page setPage(Page page) {
        this.page = page;
		return page;
	}

	@Override
	public void runAction(IEventMainControllerListener listener) {
        listener.showFragment(EventWebItemFragment.newInstance(listener, page));
	}

}

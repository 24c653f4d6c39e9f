/*
 * Keeps the Page from setPage. On runAction it makes the info booth fragment from the listener and
 * page, then has the listener display it.
 */
package com.selnovo.menu.strategies;

import com.selnovo.fragments.events.EventInfoBoothFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class InfoboothStrategy implements IMenuStrategy {
	private Page page;

	@Override
	public Page setPage(Page page) {
        this.page = page;
		return page;
	}

	@Override
	public void runAction(IEventMainControllerListener listener) {
		listener.showFragment(EventInfoBoothFragment.newInstance(listener, page));
	}

}

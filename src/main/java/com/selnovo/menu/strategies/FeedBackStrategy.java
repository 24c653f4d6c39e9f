/*
 * Keeps the Page from setPage. When runAction is called, it creates the feedback fragment from the
 * listener and that page for the listener to show.
 */
package com.selnovo.menu.strategies;

import com.selnovo.fragments.events.EventFeedbackFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class FeedBackStrategy implements IMenuStrategy {
	private Page page;

	@Override
	public Page setPage(Page page) {
        this.page = page;
		return page;
	}

	@Override
	public void runAction(IEventMainControllerListener listener) {
			listener.showFragment(EventFeedbackFragment.newInstance(listener, page));
	}

}

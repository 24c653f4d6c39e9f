/*
 * Keeps the Page given by setPage, which returns it unchanged. On runAction it builds the about
 * fragment from the listener and that page for the listener to show.
 */
package com.selnovo.menu.strategies;

import com.selnovo.fragments.events.EventAboutFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class AboutStrategy implements IMenuStrategy {
	private Page page;

	@Override
	public Page setPage(Page page) {
		return this.page = page;
	}

	@Override
	public void runAction(IEventMainControllerListener listener) {
		listener.showFragment(EventAboutFragment.newInstance(listener, page));
	}

}

/*
 * Keeps the Page from setPage and shows a map fragment built for it through the listener.
 */
package com.selnovo.menu.strategies;

import com.selnovo.fragments.events.maps.EventMapFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class MapsStrategy implements IMenuStrategy {
	private Page page;

	@Override
	public Page setPage(Page page) {
		this.page = page;
		return page;
	}

	@Override
	public void runAction(IEventMainControllerListener listener) {
		// The null check only picks which map factory is used: the page-only one when the listener
		// is null, otherwise the one that also takes the listener.
		listener.showFragment(listener == null ? EventMapFragment.newInstance(page) : EventMapFragment.newInstance(listener, page));
	}

}

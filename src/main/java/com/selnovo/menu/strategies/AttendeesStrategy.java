/*
 * Stores the Page handed in by setPage. runAction must come after it, since the attendees fragment
 * is created from the listener and that stored page, then shown.
 */
package com.selnovo.menu.strategies;

import com.selnovo.fragments.events.attendees.EventAttendeesFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class AttendeesStrategy implements IMenuStrategy{
	private Page page;

	@Override
	public Page setPage(Page page) {
		return this.page = page;
	}
	
	@Override
	public void runAction(IEventMainControllerListener listener) {
		EventAttendeesFragment fragment = EventAttendeesFragment.newInstance(listener, page);
		listener.showFragment(fragment);
	}
}

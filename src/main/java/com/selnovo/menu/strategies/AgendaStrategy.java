/*
 * Keeps the Page from setPage. On runAction it builds the schedule fragment with the listener and
 * that page, then has the listener display it.
 */
package com.selnovo.menu.strategies;

import com.selnovo.fragments.events.agenda.EventScheduleFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class AgendaStrategy implements IMenuStrategy {
	private Page page;

	@Override
	public Page setPage(Page page) {
		return this.page = page;
	}

	@Override
	public void runAction(IEventMainControllerListener listener) {
		listener.showFragment(EventScheduleFragment.newInstance(listener, page));
	}

}

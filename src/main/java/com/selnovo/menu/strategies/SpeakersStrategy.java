/*
 * Stores the Page passed to setPage. runAction, which must follow it, builds the speakers fragment
 * from the listener and that page, then hands it to the listener to show.
 */
package com.selnovo.menu.strategies;

import com.selnovo.fragments.events.EventSpeakersFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class SpeakersStrategy implements IMenuStrategy{
	private Page page;
	
	@Override
	public Page setPage(Page page) {
        this.page = page;
		return page;
	}

	@Override
	public void runAction(IEventMainControllerListener listener) {
		EventSpeakersFragment fragment = EventSpeakersFragment.newInstance(listener, page);
        listener.showFragment(fragment);
	}

}

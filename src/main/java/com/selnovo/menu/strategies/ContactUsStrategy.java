/*
 * Keeps the Page from setPage. runAction builds the contact fragment from the page alone, without
 * the listener, and has the listener show it.
 */
package com.selnovo.menu.strategies;

import com.selnovo.fragments.events.EventContactUsFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class ContactUsStrategy implements IMenuStrategy {
	private Page page;
	@Override
	public Page setPage(Page page) {
		return this.page = page;
	}

	@Override
	public void runAction(IEventMainControllerListener listener) {
		listener.showFragment(EventContactUsFragment.newInstance(page));
	}

}

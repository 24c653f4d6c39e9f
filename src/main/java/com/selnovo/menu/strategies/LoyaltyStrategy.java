/*
 * Stores the Page passed to setPage and returns it. runAction creates the loyalty fragment from
 * the listener and that page and asks the listener to show it.
 */
package com.selnovo.menu.strategies;

import com.selnovo.fragments.events.EventLoyaltyFragment;
import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;

public class LoyaltyStrategy implements IMenuStrategy {
    private Page page;

    @Override
    public Page setPage(Page page) {
        this.page = page;
        return page;
    }

    @Override
    public void runAction(IEventMainControllerListener listener) {
        listener.showFragment(EventLoyaltyFragment.newInstance(listener, page));
    }

}

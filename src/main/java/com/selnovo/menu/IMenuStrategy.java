/*
 * Contract for a menu entry: take a Page, then open its screen through the listener.
 */
package com.selnovo.menu;

import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.models.db.Page;

public interface IMenuStrategy {
	public void runAction(IEventMainControllerListener listener);
    public Page setPage(Page page);
}

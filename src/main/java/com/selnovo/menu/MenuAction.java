/*
 * Pairs a stored Page with a strategy and runs them together. Call both setters before runAction,
 * which needs a non-null strategy.
 */
package com.selnovo.menu;

import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.models.db.Page;

public class MenuAction {
	private Page page;
	private IMenuStrategy strategy;
	
	public void setPage(Page page) {
		this.page = page;
	}
	
	public void setStrategy(IMenuStrategy strategy) {
		this.strategy = strategy;
	}
	
	public void runAction(IEventMainControllerListener listener) {
		strategy.setPage(this.page);
		strategy.runAction(listener);
	}

}

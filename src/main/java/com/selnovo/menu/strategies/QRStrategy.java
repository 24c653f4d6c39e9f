/*
 * Stores the Page from setPage. runAction creates the QR scan fragment from the listener and that
 * page, then asks the listener to show it.
 */
package com.selnovo.menu.strategies;

import com.selnovo.listeners.IEventMainControllerListener;
import com.selnovo.menu.IMenuStrategy;
import com.selnovo.models.db.Page;
import com.selnovo.qrscanner.QRScanFragment;

public class QRStrategy implements IMenuStrategy{
	private Page page;

	@Override
	public Page setPage(Page page) {
		return this.page = page;
	}
	
	@Override
	public void runAction(IEventMainControllerListener listener) {
		QRScanFragment fragment = QRScanFragment.newInstance(listener, page);
		listener.showFragment(fragment);
	}
}

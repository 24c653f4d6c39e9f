/*
 * Finds the web item linked to a page and tells the view to load its URL with its QR scanner flag,
 * while also applying event colour schemes. getData stores the page id, registers for
 * configuration updates and queues a runnable that subscribes to all web items; the callback
 * matches items against the stored page id. release removes the observer, the subscription and the
 * task.
 */
package com.selnovo.presenters.impl;

import com.selnovo.HCApplication;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.WebItem;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IEventWebItemPresenter;
import com.selnovo.views.IEventWebItemView;

import java.util.HashMap;

public class EventWebItemPresenter implements IEventWebItemPresenter, IConfigurationEventObserver {
    private IEventWebItemView view;
    public EventWebItemPresenter(IEventWebItemView view){
        this.view = view;
    }
    /**
     * Read by the callback when results arrive, not when the runnable is built, so the latest
     * getData id is the one matched.
     */
    private String pageID;
    private EventWebItemPresenter.GetDataRunnable getDataRunnable;
    @Override
    public void getData(String pageID) {
        this.pageID = pageID;
        // The runnable is built once and reused until release nulls it.
        if (getDataRunnable == null) {
            getDataRunnable = new EventWebItemPresenter.GetDataRunnable();
        }
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        HCApplication.addTaskToExecutor(getDataRunnable);
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        FireBaseManager firebaseManager = FireBaseManager.getInstance();
        firebaseManager.unSubscribe(firebaseManager.getPathManager().getWebViewsPath());
        HCApplication.removeTaskFromExecutor(getDataRunnable);
        getDataRunnable = null;
    }

    @Override
    public void notifyUpdate(Event event) {
        if (event != null) {
            view.applyColorScheme(event.getColourScheme());
        }
    }

    private class GetDataRunnable implements Runnable {
        public GetDataRunnable(){
        }

        @Override
        public void run() {
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            firebaseManager.subscribeForGetData(firebaseManager.getPathManager().
                            getWebViewsPath(), new EventWebItemPresenter.GetDataRunnable.GetWebItemCallback(), WebItem.class);
        }
        private class GetWebItemCallback implements IFirebaseManager.OnItemsResultCallback<WebItem> {
            @Override
            public void onItemsResult(HashMap<String, WebItem> data) {
                // Null or empty data loads nothing; otherwise only the first matching item is
                // loaded, and since HashMap order is unspecified, which item wins among several
                // with the same page id is not fixed.
                if (data != null && !data.isEmpty()) {
                    for (WebItem webItem : data.values()) {
                        // Each item must have a page id; a null one throws NullPointerException
                        // here.
                        if (webItem.getPageID().equals(pageID)) {
                            view.loadHTML(webItem.getUrl(), webItem.isQrScanner());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        }
    }
}

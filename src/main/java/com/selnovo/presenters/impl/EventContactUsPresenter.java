/*
 * Loads the contact page named by a page id: it subscribes to the contact details and company
 * contacts collections and sends the view the details entry and the contacts whose page id
 * matches. getData stores the page id, registers for configuration updates and queues a single
 * reusable load task; release undoes all three and discards the task, so a later getData builds a
 * new one. Configuration updates recolour the view.
 */
package com.selnovo.presenters.impl;

import com.selnovo.HCApplication;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.CompanyContact;
import com.selnovo.models.db.ContactDetails;
import com.selnovo.models.db.Event;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IEventContactUsPresenter;
import com.selnovo.views.IEventContactUsView;

import java.util.ArrayList;
import java.util.HashMap;

public class EventContactUsPresenter implements IConfigurationEventObserver, IEventContactUsPresenter {
    private IEventContactUsView view;
    /**
     * Created lazily by getData and kept so release can remove it from the executor.
     */
    private GetDataRunnable getDataRunnable;
    /**
     * Page being shown; both callbacks compare against it on each update, so a changed page id
     * applies from the next update.
     */
    String pageId;

    public EventContactUsPresenter(IEventContactUsView view) {
        this.view = view;
    }

    @Override
    public void getData(String pageId) {
        this.pageId = pageId;
        if (getDataRunnable == null)
            getDataRunnable = new GetDataRunnable();
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        HCApplication.addTaskToExecutor(getDataRunnable);
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getContactDetailsPath());
        FireBaseManager.getInstance().unSubscribe(FireBaseManager.getInstance().getPathManager().getCompanyContactsPath());
        HCApplication.removeTaskFromExecutor(getDataRunnable);
        getDataRunnable = null;
    }

    private class GetDataRunnable implements Runnable {

        @Override
        public void run() {
            FireBaseManager.getInstance().subscribeForGetData(FireBaseManager.getInstance().getPathManager().getContactDetailsPath(),
                    new GetContactsDetailsCallback(), ContactDetails.class);
            FireBaseManager.getInstance().subscribeForGetData(FireBaseManager.getInstance().getPathManager().getCompanyContactsPath(),
                    new GetCompanyContactsCallback(), CompanyContact.class);
        }

        private class GetContactsDetailsCallback implements IFirebaseManager.OnItemsResultCallback<ContactDetails> {

            @Override
            public void onItemsResult(HashMap<String, ContactDetails> result) {
                // Only the first matching entry in HashMap iteration order is sent, so with
                // several matches which one wins is not fixed; a null or empty result leaves the
                // view unchanged.
                if(result!=null && !result.isEmpty()){
                    for(String key : result.keySet()){
                        if(result.get(key).getPageId().equals(pageId)){
                            view.updateContactInfo(result.get(key));
                            break;
                        }
                    }

                }
            }

            @Override
            public void onFailure() {

            }
        }

        private class GetCompanyContactsCallback implements IFirebaseManager.OnItemsResultCallback<CompanyContact> {

            @Override
            public void onItemsResult(HashMap<String, CompanyContact> result) {
                if(result!=null) {
                    ArrayList<CompanyContact> contacts = new ArrayList<>();
                    // Ids are set from the keys on every contact, including the ones filtered out
                    // below.
                    setCompanyContactId(result);
                    for(String key:result.keySet()){
                        CompanyContact currentContact = result.get(key);
                        if(currentContact.getPageId().equals(pageId)) {
                            contacts.add(currentContact);
                        }
                    }
                    // The list is sent even when empty, so the view always gets the current
                    // matches; only a null result skips the update.
                    view.updateContactUsers(contacts);
                }
            }

            private void setCompanyContactId(HashMap<String, CompanyContact> companyContacts) {
                for (String key : companyContacts.keySet()) {
                    companyContacts.get(key).setId(key);
                }
            }

            @Override
            public void onFailure() {

            }
        }
    }

    @Override
    public void notifyUpdate(Event event) {

        // A null event is ignored, leaving the current colours.
        if (event != null)
            view.applyColorScheme(event.getColourScheme());
    }
}

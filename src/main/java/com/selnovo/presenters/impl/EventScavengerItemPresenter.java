/*
 * Backs a scavenger-hunt item page. getData listens on the app's scavenger path and takes the
 * first hunt whose page id matches and that has instructional text. It then listens on the
 * qr_pairing entry named by that hunt's unique id and sends the hunt, plus the app, event and hunt
 * ids, to the view. The progress dialog shown on first load is dismissed when no usable hunt or
 * unique id is found, on a cancelled scavenger listener, or when pairing data arrives. Both live
 * listeners are kept in fields so reloads and release can detach them. Completing a hunt is passed
 * to the Firebase manager on a background task.
 */
package com.selnovo.presenters.impl;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.selnovo.HCApplication;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.ScavengerHunt;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IEventScavengertemPresenter;
import com.selnovo.views.IEventScavengerItemView;

import java.util.HashMap;
import java.util.Iterator;

public class EventScavengerItemPresenter implements IConfigurationEventObserver, IEventScavengertemPresenter {

    private static final String TAG = "ScavengerPresenter";
    private IEventScavengerItemView view;
    private GetDataRunnable getDataRunnable;
    /**
     * pageId selects the hunt; qrCodeId is the pairing entry being watched, and it is needed to
     * detach qrListener from that same child.
     */
    String pageId, qrCodeId;
    /**
     * The matched hunt, handed to the view together with the pairing data.
     */
    ScavengerHunt scavengerHunt;
    ValueEventListener qrListener,scavengerListener;


    public EventScavengerItemPresenter(IEventScavengerItemView view) {
        this.view = view;

    }

    @Override
    public void completedScavengerHunt(String scavengerId, String userId, String time, FireBaseManager.OnCompletionListener callback) {
        // Runs in the background; the outcome goes straight to the caller's listener.
        HCApplication.addTaskToExecutor(new CompletedScavangerHunt(scavengerId, userId, time, callback));
    }

    @Override
    public void getData(String pageId) {
        this.pageId = pageId;
        // The dialog appears only when no runnable exists, which means the first load or the first
        // load after release.
        if (getDataRunnable == null) {
            view.showProgressDialog();
            getDataRunnable = new GetDataRunnable();
        }
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        HCApplication.addTaskToExecutor(getDataRunnable);
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        FireBaseManager firebaseManager = FireBaseManager.getInstance();
        HCApplication.removeTaskFromExecutor(getDataRunnable);
        // Detaching needs the qrCodeId the listener was attached to, which getQRCodeData keeps
        // current.
        if(qrListener != null)
            FireBaseManager.rootFirebase.child("qr_pairing/" + qrCodeId).removeEventListener(qrListener);
        if(scavengerListener != null)
            FireBaseManager.currentAppFirebase.child(firebaseManager.getPathManager().getScavengerPath()).removeEventListener(scavengerListener);
        // Clearing the runnable makes the next getData show the progress dialog again.
        getDataRunnable=null;
    }

    @Override
    public void notifyUpdate(Event data) {
        if (data != null) {
            view.applyColorScheme(data.getColourScheme());
        }

    }

    /**
     * Detaches the listener from the old pairing id before replacing it, so at most one pairing
     * entry is watched.
     */
    public void getQRCodeData(String qrCodeId) {
        if(qrListener != null)
            FireBaseManager.rootFirebase.child("qr_pairing/" + this.qrCodeId).removeEventListener(qrListener);
        this.qrCodeId = qrCodeId;
        HCApplication.addTaskToExecutor((new GetQRDataRunnable()));
    }


    private class GetDataRunnable implements Runnable {

        @Override
        public void run() {
            FireBaseManager firebaseManager = FireBaseManager.getInstance();

            // Removes any earlier listener first, so repeated getData calls do not stack listeners
            // on the scavenger path.
            if(scavengerListener != null) {
                FireBaseManager.currentAppFirebase.child(firebaseManager.getPathManager().getScavengerPath()).removeEventListener(scavengerListener);
            }
            // The listener is stored in the field as it is attached, so release and later reloads
            // can remove it.
            FireBaseManager.currentAppFirebase.child(firebaseManager.getPathManager().getScavengerPath()).addValueEventListener( scavengerListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
                    // Stops at the first hunt of this page; every other entry dismisses the progress dialog
                    while (iterator.hasNext()){
                        DataSnapshot dataSnapshot = iterator.next();
                        try {
                            ScavengerHunt data = dataSnapshot.getValue(ScavengerHunt.class);
                            if (data != null) {
                                data.setScavengerId(dataSnapshot.getKey());
                                // A hunt without a page id throws here and is caught below, so it
                                // counts as a non-match.
                                if (data.getPage_id().equals(pageId) && data.getInstructional_text() != null) {
                                    Log.i(TAG, "onItemsResult: " + data.getInstructional_text());
                                    scavengerHunt = data;
                                    // With a unique id the dialog stays up until the pairing data
                                    // arrives; without one it is dismissed now.
                                    if(scavengerHunt != null && scavengerHunt.getUnique_id() != null)
                                        getQRCodeData(scavengerHunt.getUnique_id());
                                    else
                                        view.dismissProgressDialog();
                                    // Returning skips the dismiss calls below and ignores any
                                    // later matching hunts.
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        view.dismissProgressDialog();
                    }
                    // Reached when no hunt matches or the snapshot has no children.
                    view.dismissProgressDialog();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.e(TAG, "onCancelled: " + error.getMessage());
                    view.dismissProgressDialog();
                }
            });
        }
    }


    private class GetQRDataRunnable implements Runnable{

        @Override
        public void run() {

            FireBaseManager.rootFirebase.child("qr_pairing/" + qrCodeId).addValueEventListener(qrListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The pairing entry is read as a map of strings; a missing entry (null) makes
                    // no view call.
                    HashMap<String, String> result = (HashMap<String, String>) snapshot.getValue();
                    if(result != null) {
                        String appId = result.get("app_id");
                        String eventId = result.get("event_id");
                        String scavengerHuntId = result.get("scavenger_hunt_id");
                        // Every change to the pairing entry dismisses the dialog and refreshes the
                        // view with the stored hunt.
                        view.dismissProgressDialog();
                        view.updateUI(scavengerHunt,appId, scavengerHuntId, eventId);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.e(TAG, "onCancelled: " +error.getMessage());
                }
            });

        }
    }


    private class CompletedScavangerHunt implements Runnable {

        private String scavengerId, userId, time;
        FireBaseManager.OnCompletionListener listener;

        public CompletedScavangerHunt(String scavengerId, String userId, String time, FireBaseManager.OnCompletionListener listener) {
            this.scavengerId = scavengerId;
            this.userId = userId;
            this.time = time;
            this.listener = listener;
        }

        @Override
        public void run() {
            FireBaseManager firebaseManager = FireBaseManager.getInstance();
            // The caller's listener is passed through unchanged and receives the completion.
            firebaseManager.AddScavengerData(scavengerId, userId, time, listener);
        }
    }

}

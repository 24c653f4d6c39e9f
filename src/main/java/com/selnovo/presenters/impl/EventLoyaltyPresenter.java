package com.selnovo.presenters.impl;

import android.util.Log;

import com.selnovo.HCApplication;
import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.AttendeeLoyalty;
import com.selnovo.models.db.Event;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IEventLoyaltyPresenter;
import com.selnovo.threading.UIThread;
import com.selnovo.views.IEventLoyaltyView;

import java.util.HashMap;

/**
 * Presenter of the loyalty page. It keeps the view in step with the current attendee's loyalty
 * node E/attendees_loyalty/<uid> (points, level, points to the next level, rewards) and with the
 * QR codes the attendee has already redeemed (E/attendees_loyalty/<uid>/qr_codes), and applies the
 * event colour scheme.
 */
public class EventLoyaltyPresenter implements IConfigurationEventObserver, IEventLoyaltyPresenter {
    private static final String TAG = "EventLoyaltyPresenter";

    private IEventLoyaltyView view;
    private AuthPreferences authPreferences;
    /**
     * Points the view showed when it asked for data; a delivery with more points is logged as
     * points earned meanwhile.
     */
    private long currentPoints;
    private String loyaltyPath;
    private String qrCodesPath;

    public EventLoyaltyPresenter(IEventLoyaltyView view) {
        this.view = view;
    }

    private AuthPreferences getPreferences() {
        if (authPreferences == null) {
            authPreferences = new AuthPreferences(HCApplication.mApplicationContext);
        }
        return authPreferences;
    }

    /**
     * Subscribes to the attendee's loyalty node; every change reaches the view until release.
     */
    @Override
    public void getdata(long currentPoints) {
        this.currentPoints = currentPoints;
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
        FireBaseManager manager = FireBaseManager.getInstance();
        if (loyaltyPath == null && manager.getPathManager() != null) {
            loyaltyPath = manager.getPathManager().getAttendeeLoyaltyPath(getPreferences().getUserId());
            manager.subscribeForGetItem(loyaltyPath, new GetLoyaltyCallback(), AttendeeLoyalty.class);
        }
    }

    /**
     * Subscribes to the map of redeemed QR code ids (code id to true).
     */
    @Override
    public void getQrCodes() {
        FireBaseManager manager = FireBaseManager.getInstance();
        if (qrCodesPath == null && manager.getPathManager() != null) {
            qrCodesPath = manager.getPathManager().getQRCodePath(getPreferences().getUserId());
            manager.subscribeForGetItem(qrCodesPath, new GetQrCodesCallback());
        }
    }

    @Override
    public void release() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
        FireBaseManager manager = FireBaseManager.getInstance();
        if (loyaltyPath != null) {
            manager.unSubscribe(loyaltyPath);
            loyaltyPath = null;
        }
        if (qrCodesPath != null) {
            manager.unSubscribe(qrCodesPath);
            qrCodesPath = null;
        }
    }

    /**
     * The view tints its cards here, so the call is posted to the UI thread.
     */
    @Override
    public void notifyUpdate(Event event) {
        if (event != null && event.getColourScheme() != null) {
            final String colour = event.getColourScheme();
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    view.applyColorScheme(colour);
                }
            });
        }
    }

    private class GetLoyaltyCallback implements IFirebaseManager.OnItemResultCallback<AttendeeLoyalty> {

        /**
         * An attendee without a loyalty node gets a model with zero points at level 0.
         */
        @Override
        public void onItemResult(AttendeeLoyalty item) {
            if (item == null) {
                return;
            }
            if (item.getPoints() > currentPoints) {
                Log.d(TAG, "points earned: " + (item.getPoints() - currentPoints));
            }
            currentPoints = item.getPoints();
            view.setData(item);
        }

        @Override
        public void onFailure() {
            Log.e(TAG, "onFailure: loyalty");
        }
    }

    private class GetQrCodesCallback implements IFirebaseManager.OnMapResultCallback {

        /**
         * Values that are not booleans count as redeemed when they are the text "true".
         */
        @Override
        public void onItemResult(HashMap object) {
            HashMap<String, Boolean> codes = new HashMap<>();
            if (object != null) {
                for (Object key : object.keySet()) {
                    Object value = object.get(key);
                    codes.put(String.valueOf(key), value instanceof Boolean ? (Boolean) value
                            : Boolean.valueOf(String.valueOf(value)));
                }
            }
            view.setQrCodeData(codes);
        }

        @Override
        public void onFailure() {
            Log.e(TAG, "onFailure: qr codes");
        }
    }
}

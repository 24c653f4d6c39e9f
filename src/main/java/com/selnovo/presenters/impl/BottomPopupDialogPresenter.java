/*
 * Looks up the shortest driver arrival time from UberHelper for the device's current location and
 * shows it in the view's ride title, doing the lookup on HCApplication's executor. onStart queues
 * the lookup. onStop does nothing, so a lookup already queued still runs and may update the view
 * after the stop.
 */
package com.selnovo.presenters.impl;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.helpers.UberHelper;
import com.selnovo.models.net.UberEstimatesTime;
import com.selnovo.presenters.interfaces.IBottomPopupDialogPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.views.IBottomPopupDialogView;

public class BottomPopupDialogPresenter implements IBottomPopupDialogPresenter {
    Context context;
    private IBottomPopupDialogView view;

    public BottomPopupDialogPresenter(IBottomPopupDialogView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onStart() {
        HCApplication.addTaskToExecutor(new GetUberEstimatesTime());
    }

    @Override
    public void onStop() {

    }


    private class GetUberEstimatesTime implements Runnable {

        @Override
        public void run() {
            LatLng latLng = AppSingleton.getInstance()
                    .getCurrentLocation();
            // With no known location, no lookup is made and the title is left as it is.
            if (latLng != null) {
                UberEstimatesTime uberEstimatesTime
                        = UberHelper.getMinEstTimeDriver(latLng.latitude, latLng.longitude);
                // A missing estimate or one of zero minutes leaves the title unchanged. For 5
                // minutes the title is the get_uber string, then 5, then the minutes string,
                // joined with no added spaces.
                if (uberEstimatesTime != null && uberEstimatesTime.getMinutes() != 0) {
                    view.updateUberTitle(context.getString(R.string.get_uber) + Long.toString(uberEstimatesTime.getMinutes()) + context.getString(R.string.minutes));
                }
            }
        }
    }
}

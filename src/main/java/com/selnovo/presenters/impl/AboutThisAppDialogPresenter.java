/*
 * Backs the about-this-app dialog. It posts a contact-me request on the application executor using
 * the current session token, and tells the view when the request succeeds. It also registers with
 * the app configuration wrapper, so that each configuration update re-applies the dialog's colour
 * scheme. getAppTheme adds the observer and release removes it, so the two are meant to be called
 * as a pair.
 */
package com.selnovo.presenters.impl;

import com.selnovo.HCApplication;
import com.selnovo.managers.data.app.AppDataWrapper;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.db.AppConfig;
import com.selnovo.models.net.responses.BaseResponse;
import com.selnovo.observers.IAppConfigurationDataObserver;
import com.selnovo.presenters.interfaces.IAboutThisAppDialogPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.views.IAboutThisAppDialogView;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class AboutThisAppDialogPresenter implements IAppConfigurationDataObserver, IAboutThisAppDialogPresenter {

    private IAboutThisAppDialogView view;

    public AboutThisAppDialogPresenter(IAboutThisAppDialogView view) {
        this.view = view;
    }

    @Override
    public void postContactMeRequest() {
        // Run in executor
        HCApplication.addTaskToExecutor(new PostContactMeRunnable());
    }

    @Override
    public void getAppTheme() {
        // Add dialog observer to appData wrapper
        // In order to receive event when app configuration is updated
        AppDataWrapper.getInstance().addAppConfigurationObserver(this);
    }

    @Override
    public void notifyUpdate(AppConfig config) {
        // Called by AppDataWrapper once getAppTheme has registered this presenter; only the colour
        // scheme of the config reaches the view.
        view.applyTheme(config.getColourScheme());
    }

    @Override
    public void release() {
        AppDataWrapper.getInstance().removeAppConfigurationObserver(this);
    }

    private class PostContactMeRunnable implements Runnable {

        @Override
        public void run() {
            NetworkManager networkManager = new NetworkManager();
            // The token is read from the session when the task runs, not when postContactMeRequest
            // is called. The call runs synchronously with execute() because this code is already
            // on the executor thread.
            Call<BaseResponse> postContactMe = networkManager.postContactMe(AppSingleton.getInstance().getSession().getToken());
            try {
                Response<BaseResponse> baseResponseResponse = postContactMe.execute();
                // Only a successful HTTP status calls view.success, and it does so on the executor
                // thread. Unsuccessful statuses get no view callback, and an IOException is only
                // printed.
                if (baseResponseResponse.isSuccessful())
                    view.success();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

package com.selnovo.presenters.impl;

import com.selnovo.presenters.interfaces.IBottomPopupDialogPresenter;
import com.selnovo.views.IBottomPopupDialogView;

/**
 * Implements the bottom popup dialog presenter with empty start and stop hooks; nothing in the
 * class sets its view field.
 */
public class SessionCheckInDialogPresenter implements IBottomPopupDialogPresenter {
    private IBottomPopupDialogView view;

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}

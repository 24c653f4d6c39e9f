/*
 * Applies the current event's colour scheme to the post filter view. It listens for configuration
 * events only between onResume and onPause, so updates that arrive while the screen is paused are
 * not applied.
 */
package com.selnovo.presenters.impl;

import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.models.db.Event;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IFilterPresenter;
import com.selnovo.views.IPostFilterView;

public class PostFilterPresenter implements IConfigurationEventObserver, IFilterPresenter {
    private IPostFilterView view;

    public PostFilterPresenter(IPostFilterView view) {
        this.view = view;
    }

    @Override
    public void onResume() {
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);
    }

    @Override
    public void onPause() {
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
    }

    @Override
    public void notifyUpdate(Event event) {
        // A null event is ignored, leaving the current colours in place.
        if (event != null) view.applyColorScheme(event.getColourScheme());
    }
}

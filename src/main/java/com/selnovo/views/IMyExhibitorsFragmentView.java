package com.selnovo.views;

import com.selnovo.models.db.Exhibitor;
import com.selnovo.models.db.Page;

import java.util.List;

/**
 * View Interface for the user's own exhibitors fragment
 */
public interface IMyExhibitorsFragmentView {

    public Page getPage();

    /**
     * Mirrors IExhibitorsFragmentView, but the list holds the user's own exhibitors.
     */
    void updateData(List<Exhibitor> exhibitors);

    void showProgressDialog();

    void dismissProgressDialog();

    void updateUI();
}

/*
 * Callbacks an exhibitors screen exposes: its Page, pushing exhibitor lists, showing or hiding a
 * progress dialog and refreshing UI.
 */
package com.selnovo.views;

import com.selnovo.models.db.Exhibitor;
import com.selnovo.models.db.Page;

import java.util.List;

/**
 * View Interface for the exhibitors fragment
 */
public interface IExhibitorsFragmentView {

    public Page getPage();

    void updateData(List<Exhibitor> exhibitors);

    void showProgressDialog();

    void dismissProgressDialog();

    void updateUI();

}

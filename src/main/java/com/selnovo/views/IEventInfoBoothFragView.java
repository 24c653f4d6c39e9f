/*
 * Contract for the info booth list: progress show and hide, an InfoBooth list, and a Page getter.
 */
package com.selnovo.views;

import com.selnovo.models.db.InfoBooth;
import com.selnovo.models.db.Page;

import java.util.List;

public interface IEventInfoBoothFragView {
    void showProgressDialog();
    void dismissProgressDialog();
    void updateData(List<InfoBooth> data);

    Page getPage();
}

/*
 * Callbacks a speakers screen exposes: its Page, a color code, speaker lists keyed by String, and
 * showing or hiding a progress dialog.
 */
package com.selnovo.views;

import com.selnovo.models.db.Page;
import com.selnovo.models.db.Speaker;

import java.util.List;
import java.util.Map;

/**
 * View Interface for the speakers fragment
 */
public interface ISpeakersFragmentView {

    public Page getPage();

    public void applyColorScheme(String ScreenColorCode);

    void updateData(Map<String, List<Speaker>> speakers);

    void showProgressDialog();

    void dismissProgressDialog();

}

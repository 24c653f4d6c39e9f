/*
 * Contract for the indoor maps list: it supplies its Page and Context, receives an IndoorMap list,
 * and shows a viewer for an image string.
 */
package com.selnovo.views;

import android.content.Context;

import com.selnovo.models.db.IndoorMap;
import com.selnovo.models.db.Page;

import java.util.List;

public interface IEventIndoorMapsView {
    Page getPage();
    void showViewer(String indoorMapImage);
    void updateData(List<IndoorMap> indoorMaps);
    Context getContext();
}

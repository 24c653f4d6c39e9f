/*
 * Callback that receives the info booth list through notifyInfoBoothUpdate.
 */
package com.selnovo.observers;

import com.selnovo.models.db.InfoBooth;

import java.util.List;

public interface IEventInfoBoothObserver {

    void notifyInfoBoothUpdate(List<InfoBooth> infoBooths);
}

/*
 * Callback that receives the list of HCNotification objects through notifyUpdate.
 */
package com.selnovo.observers;

import com.selnovo.models.db.HCNotification;

import java.util.List;

public interface INotificationObserver {

    void notifyUpdate(List<HCNotification> notifications);

}

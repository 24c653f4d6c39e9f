/*
 * Callback that IAppDataObservable registers and removes, and that receives an AppConfig.
 */
package com.selnovo.observers;

import com.selnovo.models.db.AppConfig;

public interface IAppConfigurationDataObserver {

    void notifyUpdate(AppConfig appConfig);
}

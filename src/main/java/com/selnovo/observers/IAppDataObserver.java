/*
 * Single-method callback that delivers an AppConfig through notifyAppConfiguration.
 */
package com.selnovo.observers;

import com.selnovo.models.db.AppConfig;

public interface IAppDataObserver {

    void notifyAppConfiguration(AppConfig appConfig);
}

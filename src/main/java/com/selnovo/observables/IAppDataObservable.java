/*
 * Contract for a source of app configuration data that lets IAppConfigurationDataObserver
 * instances subscribe and unsubscribe.
 */
package com.selnovo.observables;

import com.selnovo.observers.IAppConfigurationDataObserver;

/**
 * App Data Observable interface
 */
public interface IAppDataObservable{

    void addAppConfigurationObserver(IAppConfigurationDataObserver observer);

    void removeAppConfigurationObserver(IAppConfigurationDataObserver observer);
}

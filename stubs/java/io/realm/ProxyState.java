// Stand-in for Realm Java (io.realm): what a generated proxy is bound to (its Realm and row).
// This stand-in Realm stores plain model objects and never builds proxies, so a ProxyState made
// by a proxy's constructor stays unbound (no Realm, no row).
package io.realm;

import io.realm.internal.Row;

public final class ProxyState<E extends RealmModel> {
    private final Class<? extends RealmModel> clazzName;
    private final E model;
    private BaseRealm realm;
    private Row row;

    public ProxyState(Class<? extends RealmModel> clazzName, E model) {
        this.clazzName = clazzName;
        this.model = model;
    }

    public BaseRealm getRealm$realm() {
        return realm;
    }

    public Row getRow$realm() {
        return row;
    }
}

// Stand-in for Realm Java (io.realm.internal): implemented by generated proxies, which are bound
// to a Realm row through their ProxyState.
package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

public interface RealmObjectProxy {

    ProxyState realmGet$proxyState();

    /**
     * A detached copy made while copying a graph of objects, and the shallowest depth at which
     * it was met.
     */
    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}

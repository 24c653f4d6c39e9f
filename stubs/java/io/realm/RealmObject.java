// Stand-in for Realm Java (io.realm): base class of stored models. It has no fields of its own,
// so subclasses still serialize with Gson as plain objects.
package io.realm;

import io.realm.internal.RealmObjectProxy;

public abstract class RealmObject implements RealmModel {

    /**
     * An object that is not a Realm proxy is always valid (this stand-in stores plain objects).
     * A proxy is valid while it is bound to a row of a Realm that is still open.
     */
    public static <E extends RealmModel> boolean isValid(E object) {
        if (object instanceof RealmObjectProxy) {
            ProxyState state = ((RealmObjectProxy) object).realmGet$proxyState();
            return state.getRow$realm() != null && state.getRealm$realm() != null
                    && !state.getRealm$realm().isClosed();
        }
        return true;
    }
}

/*
 * Base Binder stub that checks incoming calls and passes them on to a dispatch hook that
 * subclasses can override.
 */
package com.google.android.gms.internal.firebase_dynamic_links;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzb extends Binder implements IInterface {
    private static zzd zzc_2 = null;

    protected zzb(String str) {
        attachInterface(this, str);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        boolean handled;
        // 16777215 is 0x00FFFFFF, the top of the app-defined transaction range. Higher codes are
        // system transactions, such as interface queries, and go to Binder's default handling.
        if (i > 16777215) {
            handled = super.onTransact(i, parcel, parcel2, i2);
        } else {
            // App-defined calls must carry this stub's descriptor token. enforceInterface throws a
            // SecurityException on a mismatch before any dispatch happens.
            parcel.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        return handled ? true : a(i, parcel, parcel2, i2);
    }

    /**
     * Receives every call that Binder did not handle above. Returning false, the default here,
     * reports the call as unhandled.
     */
    protected boolean a(int i, Parcel parcel, Parcel parcel2, int i2) {
        return false;
    }
}

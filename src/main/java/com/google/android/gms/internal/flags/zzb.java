/*
 * Base Binder stub that rejects calls with the wrong interface token and routes the rest to a hook
 * that subclasses can override.
 */
package com.google.android.gms.internal.flags;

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
        // Codes above 0x00FFFFFF fall outside the app-defined transaction range and are left to
        // Binder's own handling.
        if (i > 16777215) {
            handled = super.onTransact(i, parcel, parcel2, i2);
        } else {
            // Throws a SecurityException if the caller's parcel was not written for this interface
            // descriptor.
            parcel.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        return handled ? true : a(i, parcel, parcel2, i2);
    }

    /**
     * Default hook for calls not handled by Binder; false reports the call as unhandled.
     */
    protected boolean a(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        return false;
    }
}

// Stand-in for Fabric (io.fabric.sdk.android): a library that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /**
     * Called by Fabric.with once, with the application context.
     */
    protected abstract void onStart(Context context);
}

// Stand-in for Fabric (io.fabric.sdk.android): with(context, kits) starts each kit once and keeps
// them; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            Context appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            singleton = new Fabric(appContext,
                    Collections.unmodifiableList(new ArrayList<>(Arrays.asList(kits))));
            for (Kit kit : kits) {
                kit.onStart(appContext);
            }
        }
        return singleton;
    }
}

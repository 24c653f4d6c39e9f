// Stand-in for Crashlytics (com.crashlytics.android): a Fabric kit that reports nothing; the
// custom keys of a would-be crash report are kept in memory.
package com.crashlytics.android;

import android.content.Context;

import io.fabric.sdk.android.Kit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics extends Kit {
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    public Crashlytics() {
    }

    @Override
    protected void onStart(Context context) {
    }

    public static void setString(String key, String value) {
        if (value == null) {
            KEYS.remove(key);
        } else {
            KEYS.put(key, value);
        }
    }
}

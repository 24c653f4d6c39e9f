// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): placeholders that the
// database replaces on write. TIMESTAMP becomes System.currentTimeMillis() (a Long) when it is stored.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}

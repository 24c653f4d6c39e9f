// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): the service base class whose
// onTokenRefresh is called when the push token changes (on this machine, when a test calls it).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// Stand-in for an obfuscated Google Play services internal
// (com.google.android.gms.internal.firebase_dynamic_links.zzo): the result of a referral call,
// a Status and the Intent that holds the referral.
package com.google.android.gms.internal.firebase_dynamic_links;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzo implements Result {
    private final Status status;
    private final Intent intent;

    zzo(Status status, Intent intent) {
        this.status = status;
        this.intent = intent;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}

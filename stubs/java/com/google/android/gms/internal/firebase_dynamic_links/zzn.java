// Stand-in for an obfuscated Google Play services internal
// (com.google.android.gms.internal.firebase_dynamic_links.zzn): the App Invite client that zzl
// talks to. zza(callback) asks it to look up the referral and answer through the callback; with
// no Play services behind it, it keeps the callback (null means "nothing to wait for").
package com.google.android.gms.internal.firebase_dynamic_links;

import com.google.android.gms.common.api.Api;

class zzn implements Api.AnyClient {
    private zzm pending;

    void zza(zzm callback) {
        pending = callback;
    }
}

// Stand-in for an obfuscated Google Play services internal
// (com.google.android.gms.internal.firebase_dynamic_links.zzm): the answer hook that zzl hands to
// its client, bound to that call.
package com.google.android.gms.internal.firebase_dynamic_links;

final class zzm {
    final zzl call;

    zzm(zzl call) {
        this.call = call;
    }
}

// Stand-in for an obfuscated Google Play services internal
// (com.google.android.gms.internal.firebase_dynamic_links.zzg): a pending result run against a
// GoogleApiClient. a(client) does the call; the result is set with setResult, and a failure is
// turned into a result by createFailedResult (both from the served BasePendingResult).
package com.google.android.gms.internal.firebase_dynamic_links;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BasePendingResult;

abstract class zzg extends BasePendingResult<Result> {

    zzg(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    protected abstract void a(Api.AnyClient client);
}

/*
 * API call that resolves an app-invite referral. It answers at once when the launching activity's
 * intent carries a referral; otherwise it hands the client a callback object built around itself.
 * A failure still returns an intent, an empty one.
 */
package com.google.android.gms.internal.firebase_dynamic_links;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

final class zzl extends zzg {
    final boolean zzn;
    final WeakReference<Activity> zzm;
    private final Intent zzo;

    public zzl(zze owner, GoogleApiClient googleApiClient, Activity activity, boolean enabled) {
        super(googleApiClient);
        this.zzn = enabled;
        this.zzm = new WeakReference<>(activity);
        // The intent is captured at construction time, while the activity is only held weakly, so
        // a pending call does not keep the activity alive.
        this.zzo = activity != null ? activity.getIntent() : null;
    }

    @Override
    protected final void a(Api.AnyClient client) {
        zzn referralClient = (zzn) client;
        // The referral check reads the intent captured in the constructor, not whatever intent the
        // activity holds when the call runs.
        if (AppInviteReferral.hasReferral(this.zzo)) {
            setResult(new zzo(Status.RESULT_SUCCESS, this.zzo));
            referralClient.zza(null);
            return;
        }
        referralClient.zza(new zzm(this));
    }

    @Override
    protected final Result createFailedResult(Status status) {
        // An empty Intent keeps the intent in a failed result non-null for callers.
        return new zzo(status, new Intent());
    }
}

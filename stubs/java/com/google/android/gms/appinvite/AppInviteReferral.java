// Stand-in for Google App Invites (play-services-appinvite): tells whether an Intent carries an
// invitation referral, i.e. the referral bundle extra that an invite link puts on it.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {

    private AppInviteReferral() {
    }

    public static boolean hasReferral(Intent referralIntent) {
        return referralIntent != null
                && referralIntent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE") != null;
    }
}

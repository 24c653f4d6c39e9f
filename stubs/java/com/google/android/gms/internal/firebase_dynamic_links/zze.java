// Stand-in for an obfuscated Google Play services internal
// (com.google.android.gms.internal.firebase_dynamic_links.zze): the App Invite API object that
// owns a zzl call. The project's zzl takes it only as its owner.
package com.google.android.gms.internal.firebase_dynamic_links;

public class zze {
}

// Stand-in for an obfuscated Google Play services internal (com.google.android.gms.internal.flags.zzd):
// a marker interface; the project's own zzb only names it as the type of a static field.
package com.google.android.gms.internal.flags;

public interface zzd {
}

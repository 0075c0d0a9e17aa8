package com.google.android.gms.internal.ads;

/** Stand-in for Google Mobile Ads' internal extras type, which the mediation configurations take and pass on to nothing. */
public class zzbhk {
}

/*
 * Declares a single method, a, which receives a com.google.android.gms.ads.b_2 error.
 */
package com.google.android.gms.ads.mediation;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface c_2<MediationAdT, MediationAdCallbackT> {

    public void a(com.google.android.gms.ads.b_2 error);

}

/*
 * Builds a b_2 from eleven constructor values. The first ten go to the superclass unchanged and in
 * order, and the trailing zzbhk value is neither forwarded nor stored, so g_2 keeps no state of
 * its own.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.zzbhk;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class g_2 extends b_2 {

    public g_2(Context context,
                                    String serverParameters,
                                    Bundle endpointData,
                                    Bundle customData,
                                    boolean isTesting,
                                    Location location,
                                    int taggedForChild,
                                    int maxAdContentRating,
                                    String tagForChildDirectedAudience,
                                    String tagForUnderAgeData,
                                    zzbhk extras
    ) {

        // Because extras is not passed here, b_2 gets the same ten values it would get from f_2 or
        // h_2.
        super(context, serverParameters, endpointData, customData, isTesting, location,
                taggedForChild, maxAdContentRating, tagForChildDirectedAudience,
                tagForUnderAgeData);
    }

}

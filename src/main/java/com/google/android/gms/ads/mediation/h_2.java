/*
 * Adds only a constructor to b_2, forwarding all ten values unchanged and in the order received;
 * h_2 keeps no state of its own.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class h_2 extends b_2 {

    public h_2(Context context,
                                String serverParameters,
                                Bundle endpointData,
                                Bundle customData,
                                boolean isTesting,
                                Location location,
                                int taggedForChild,
                                int maxAdContentRating,
                                String tagForChildDirectedAudience,
                                String tagForUnderAgeData
    ) {
        // The argument list matches f_2's exactly, so an f_2 and an h_2 built from the same values
        // hand b_2 identical arguments.
        super(context, serverParameters, endpointData, customData, isTesting, location,
                taggedForChild, maxAdContentRating, tagForChildDirectedAudience,
                tagForUnderAgeData);
    }

}

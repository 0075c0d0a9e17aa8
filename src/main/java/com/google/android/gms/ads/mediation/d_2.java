/*
 * Adds a constructor to b_2 and nothing else: all ten values go to the superclass unchanged and in
 * the order received, so d_2 holds only what b_2 keeps for them.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class d_2 extends b_2  {

    public d_2(Context context,
                                String serverParameters,
                                Bundle endpointData,
                                Bundle customData,
                                boolean isTesting,
                                Location location,
                                int targetingFacebook,
                                int taggedForChild,
                                String tagForUnderAgeData,
                                String tagForMaxAdContentRating
    ) {
        // Values are matched to b_2 by position alone, so reordering either parameter list changes
        // which value b_2 stores where.
        super(context, serverParameters, endpointData, customData, isTesting, location,
                targetingFacebook, taggedForChild, tagForUnderAgeData, tagForMaxAdContentRating);
    }
}

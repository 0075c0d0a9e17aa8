/*
 * Builds a b_2 from eleven constructor values and forwards ten of them in order. The h2.c_2 value
 * is accepted but not passed on, and customPostDataKey takes the tenth superclass slot instead.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class e_2 extends b_2 {

    public e_2(Context context,
                                String serverParameters,
                                Bundle endpointData,
                                Bundle customData,
                                boolean isTesting,
                                Location location,
                                int fairConsumerSubsidy,
                                int taggedForChild,
                                String tagForUnderAgeData,
                                h2.c_2 tagForMaxAdContentRating,
                                String customPostDataKey
    ) {
        // e_2 stores nothing itself, so the h2.c_2 argument is not kept once this call returns.
        super(context, serverParameters, endpointData, customData, isTesting, location,
                fairConsumerSubsidy, taggedForChild, tagForUnderAgeData, customPostDataKey);
    }
}

/*
 * Bundles the values of one mediation ad request into public final fields that the constructor
 * sets once, with no checks, so nulls and any int values pass through unchanged.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * A mediation ad configuration: the ten values its subclasses hand on, kept as given and in that
 * order. The two ints and the two strings mean what each subclass's parameters name.
 */
public class b_2 {
    public final Context context;
    public final String serverParameters;
    public final Bundle endpointData;
    public final Bundle customData;
    public final boolean isTesting;
    public final Location location;
    public final int firstTag;
    public final int secondTag;
    public final String thirdTag;
    public final String fourthTag;

    /**
     * Each argument goes straight into the field at the same position. Neither Bundle is copied,
     * so later changes the caller makes to endpointData or customData show through these fields.
     */
    public b_2(Context context, String serverParameters, Bundle endpointData, Bundle customData, boolean isTesting,
               Location location, int firstTag, int secondTag, String thirdTag, String fourthTag) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.endpointData = endpointData;
        this.customData = customData;
        this.isTesting = isTesting;
        this.location = location;
        this.firstTag = firstTag;
        this.secondTag = secondTag;
        this.thirdTag = thirdTag;
        this.fourthTag = fourthTag;
    }
}

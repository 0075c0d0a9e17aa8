/*
 * Wraps the active-subscription query as a Function so it can be passed where a function is
 * expected, through one shared instance since the class holds no state.
 */
package com.yandex.metrica.impl.telephony;

import android.annotation.SuppressLint;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.List;
import java.util.function.Function;

/** The active subscriptions of a SubscriptionManager (needs READ_PHONE_STATE). */
public final class SubscriptionServiceLookup implements Function<SubscriptionManager, List<SubscriptionInfo>> {
    public static final SubscriptionServiceLookup LOOKUP = new SubscriptionServiceLookup();

    private SubscriptionServiceLookup() {}

    /**
     * The annotation only silences the lint warning. Nothing here checks the permission, so a
     * caller must hold it before calling apply.
     */
    @SuppressLint("MissingPermission")
    @Override
    public List<SubscriptionInfo> apply(SubscriptionManager subscriptionManager) {
        return subscriptionManager.getActiveSubscriptionInfoList();
    }
}

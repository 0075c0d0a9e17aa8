/*
 * Reads the device's active SIM subscriptions from the subscription system service and turns each
 * entry into a SimInfo holding MCC, MNC, a data-roaming flag and the carrier name.
 * getActiveSubscriptions gets the list through SystemServiceHelper with SubscriptionServiceLookup,
 * then maps the entries in list order.
 */
package com.yandex.metrica.impl.telephony;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.yandex.metrica.DoNotInline;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@DoNotInline
@TargetApi(Build.VERSION_CODES.M)
public final class SimInfoProvider {

    public static final SimInfoProvider INSTANCE = new SimInfoProvider();

    private SimInfoProvider() {}

    public final static List<SimInfo> getActiveSubscriptions(Context context) {
        //noinspection MissingPermission
        List<SubscriptionInfo> activeSubscriptionInfoList =
                SystemServiceHelper.getService(
                        SubscriptionServiceLookup.LOOKUP,
                        context,
                        Context.TELEPHONY_SUBSCRIPTION_SERVICE,
                        "getting active subcription info list",
                        "SubscriptionManager"
                );

        final List<SimInfo> result;

        if (activeSubscriptionInfoList != null) {
            // Capacity comes from sizeOrDefault, with 10 passed as the fallback.
            result = new ArrayList<SimInfo>(
                    CollectionUtils.INSTANCE.sizeOrDefault(activeSubscriptionInfoList, 10));

            for (SubscriptionInfo activeSubscriptionInfo : activeSubscriptionInfoList) {
                // From API Q on, MCC and MNC are read through SubscriptionInfoCompat; below Q the
                // int getters are boxed. Roaming is true only when getDataRoaming equals
                // DATA_ROAMING_ENABLE, and a null carrier name is passed on as null.
                result.add(new SimInfo(
                        SystemServiceHelper.isApiAtLeast(Build.VERSION_CODES.Q) ? SubscriptionInfoCompat.getMcc(activeSubscriptionInfo) : Integer.valueOf(activeSubscriptionInfo.getMcc()),
                        SystemServiceHelper.isApiAtLeast(Build.VERSION_CODES.Q) ? SubscriptionInfoCompat.getMnc(activeSubscriptionInfo) : Integer.valueOf(activeSubscriptionInfo.getMnc()),
                        activeSubscriptionInfo.getDataRoaming() == SubscriptionManager.DATA_ROAMING_ENABLE,
                        Objects.toString(activeSubscriptionInfo.getCarrierName(), null)
                ));
            }
        } else {
            // When the helper returns a null list, the method returns CollectionUtils' empty list
            // rather than null.
            result = CollectionUtils.INSTANCE.emptyList();
        }

        return result;
    }
}

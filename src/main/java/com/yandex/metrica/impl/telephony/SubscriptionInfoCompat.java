/*
 * Reads a subscription's MCC and MNC strings and converts each with Integer.valueOf, turning both
 * a null string and a NumberFormatException into null.
 */
package com.yandex.metrica.impl.telephony;

import android.annotation.TargetApi;
import android.telephony.SubscriptionInfo;

/** MCC and MNC from their API 29 string getters, as numbers; null when absent or not a number. */
@TargetApi(29)
public final class SubscriptionInfoCompat {
    private SubscriptionInfoCompat() {}

    public static Integer getMcc(SubscriptionInfo info) {
        return parse(info.getMccString());
    }

    public static Integer getMnc(SubscriptionInfo info) {
        return parse(info.getMncString());
    }

    private static Integer parse(String code) {
        try {
            // Leading zeros are lost in the conversion, so the codes "01" and "1" both become 1.
            return code == null ? null : Integer.valueOf(code);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

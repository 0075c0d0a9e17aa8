/*
 * Fetches an Android system service by name and runs a caller's lookup on it. A missing service or
 * any error thrown along the way becomes a logged warning and a null result. It also compares the
 * device's API level with a given one.
 */
package com.yandex.metrica.impl.telephony;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.function.Function;

public final class SystemServiceHelper {
    private SystemServiceHelper() {}

    /**
     * Applies lookup to the system service of that name. Returns null when the service is missing
     * or the lookup throws (such as a SecurityException without READ_PHONE_STATE).
     */
    public static <S, T> T getService(Function<S, T> lookup, Context context, String serviceName, String whatItDoes, String serviceLabel) {
        try {
            // The cast is unchecked, so a service of a type other than S only fails when lookup
            // uses it, and the catch below turns that failure into null.
            S service = (S) context.getSystemService(serviceName);
            if (service == null) {
                Log.w("SystemServiceHelper", serviceLabel + " is not available for " + whatItDoes);
                return null;
            }
            return lookup.apply(service);
        } catch (Throwable e) {
            Log.w("SystemServiceHelper", "failed " + whatItDoes + " from " + serviceLabel, e);
            return null;
        }
    }

    public static boolean isApiAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}

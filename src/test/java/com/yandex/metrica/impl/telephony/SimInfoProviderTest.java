/*
 * Robolectric tests of SimInfoProvider.getActiveSubscriptions, with subscriptions fed in through
 * the shadow of the app's SubscriptionManager. Each active subscription must become one SimInfo,
 * in the same order. A missing list or a failed lookup must give an empty list rather than null or
 * an exception.
 */
package com.yandex.metrica.impl.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimInfoProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Whatever is set on this shadow is what the provider sees through the same context.
     */
    private final ShadowSubscriptionManager subscriptions = shadowOf(context.getSystemService(SubscriptionManager.class));

    @Test
    public void eachActiveSubscriptionGivesItsSimInOrder() {
        // "01" must parse to mnc 1, and data roaming 1 must mean true. The second SIM's "x" cannot
        // parse and must give a null mnc, and its unset carrier name must stay null.
        subscriptions.setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("250").setMnc("01")
                        .setDataRoaming(1).setCarrierName("First").buildSubscriptionInfo(),
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("310").setMnc("x")
                        .setDataRoaming(0).buildSubscriptionInfo());
        List<SimInfo> sims = SimInfoProvider.getActiveSubscriptions(context);
        assertEquals(2, sims.size());
        assertEquals(Integer.valueOf(250), sims.get(0).mcc);
        assertEquals(Integer.valueOf(1), sims.get(0).mnc);
        assertTrue(sims.get(0).roaming);
        assertEquals("First", sims.get(0).carrierName);
        assertEquals(Integer.valueOf(310), sims.get(1).mcc);
        assertNull(sims.get(1).mnc);
        assertFalse(sims.get(1).roaming);
        assertNull(sims.get(1).carrierName);
    }

    @Test
    public void noListOrAFailingLookupGivesAnEmptyList() {
        subscriptions.setActiveSubscriptionInfoList(null);
        assertTrue(SimInfoProvider.getActiveSubscriptions(context).isEmpty());
        subscriptions.setActiveSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo());
        // Without READ_PHONE_STATE the shadow's lookup fails, and the provider must still answer
        // with an empty list.
        subscriptions.setReadPhoneStatePermission(false);
        assertTrue(SimInfoProvider.getActiveSubscriptions(context).isEmpty());
    }
}

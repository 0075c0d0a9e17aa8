/*
 * Immutable holder whose four public fields are set once from constructor arguments without
 * checks; the boxed Integer codes let an unknown value stay null.
 */
package com.yandex.metrica.impl.telephony;

/** One active SIM: its MCC and MNC (null when unknown), data roaming, and carrier name (may be null). */
public final class SimInfo {
    public final Integer mcc;
    public final Integer mnc;
    public final boolean roaming;
    public final String carrierName;

    public SimInfo(Integer mcc, Integer mnc, boolean roaming, String carrierName) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.roaming = roaming;
        this.carrierName = carrierName;
    }
}

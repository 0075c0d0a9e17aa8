package com.yandex.mobile.ads.common;

/** Stand-in for Yandex Mobile Ads' load error: its code. */
public class AdRequestError {
    private final int code;

    public AdRequestError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

package com.yandex.mobile.ads.common;

/** Stand-in for Yandex Mobile Ads' impression data, which this code does not read. */
public class ImpressionData {
}

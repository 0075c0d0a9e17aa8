package com.applovin.sdk;

/** Stand-in for an AppLovin ad (no ad service here). */
public class AppLovinAd {
}

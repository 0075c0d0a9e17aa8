/*
 * Manages full-screen ads for one slot across up to four SDKs. createAd registers a network,
 * loadAd requests an ad for the current entry, and the callbacks set that entry's loaded flag,
 * advance currentIndex on failure and report through InterstitialAdListener. isReady checks the
 * current flag and starts a load when it is false. show displays the current network's ad, and a
 * dismissal clears the flag and loads again for the same entry. adList, currentIndex and the
 * stored ad objects are shared by all these paths and by delayed retries.
 */
package com.network.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.h_2;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

import h2.f_2;

import o2.a_2;
import o2.b_2;

import adutil.AdEntry;
import adutil.AdErrorMapper;

import java.util.ArrayList;

/**
 * Keeps one interstitial per created network type and moves on to the next entry when a load
 * fails; when the last entry fails too, the first is loaded again only after RETRY_DELAY. Each
 * AdEntry's loaded flag records whether the current network holds a ready ad. A load that ends
 * after destroy finds the list empty and is dropped.
 */
public class InterstitialAdManager {
    /**
     * One minute in milliseconds, waited before retrying the first entry once every entry has
     * failed.
     */
    private static final long RETRY_DELAY = 60 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private InterstitialAdManager.InterstitialAdListener listener = null;
    /**
     * Set only by a successful type 1 load and cleared on failure or dismissal; show uses it for
     * type 1.
     */
    private a_2 gmsInterstitial = null;
    private InterstitialAd yandexInterstitial = null;
    private AppLovinInterstitialAdDialog appLovinDialog = null;
    private com.my.target.ads.InterstitialAd myTargetInterstitial = null;
    /**
     * The ad from the last AppLovin adReceived, handed to showAndRender.
     */
    private AppLovinAd appLovinAd;
    private int currentIndex;
    private ArrayList<AdEntry> adList = new ArrayList<>();
    /**
     * Ad unit id for type 1 loads, kept from the last type 1 createAd call.
     */
    private String adUnitId = "";

    public interface InterstitialAdListener {
        void onAdLoaded(int adType);
        void onAdDismissed(int adType);
        void onAdFailed(int type, String error);
    }

    public InterstitialAdManager(Context context) {
        this.context = context;
        this.currentIndex = 0;
    }

    /**
     * Returns the network type of the current entry, wrapping the index
     * back to the start when it runs past the end; -1 if there are no entries.
     */
    private int selectAdIndex() {
        int size = adList.size();
        if (size == 0) return -1;
        if (currentIndex > size - 1) {
            currentIndex = 0;
        }
        return adList.get(currentIndex).getType();
    }

    /**
     * Reads the flag at currentIndex without wrapping it, so callers run selectAdIndex first, as
     * isReady does. Example: with two entries and currentIndex 2 after a failure, selectAdIndex
     * resets it to 0, so this reads entry 0 instead of going out of range.
     */
    private boolean hasLoadedAd() {
        if (adList.size() == 0) return false;
        return adList.get(currentIndex).isLoaded();
    }

    /**
     * Clearing adList makes the type 1 and type 3 load callbacks return early and makes any posted
     * retry select -1; for AppLovin only the references to the dialog and ad are dropped.
     */
    public void destroy() {
        adList.clear();
        listener = null;
        if (yandexInterstitial != null) {
            yandexInterstitial.destroy();
            yandexInterstitial = null;
        }
        if (appLovinDialog != null) {
            appLovinDialog = null;
            appLovinAd = null;
        }
        if (myTargetInterstitial != null) {
            myTargetInterstitial.destroy();
            myTargetInterstitial = null;
        }
    }

    /**
     * Returns the current entry's flag, and when it is false starts loadAd as a side effect, so
     * each call made while not ready requests another ad. For type 1 the instance exists only
     * after a successful load, so until then isReady returns false without loading, and loadAd has
     * to be called first.
     */
    public boolean isReady() {
        int type = selectAdIndex();
        boolean isLoaded = hasLoadedAd();
        if (type == 1 && gmsInterstitial != null) {
            if (!isLoaded) loadAd();
            return isLoaded;
        } else if (type == 2 && yandexInterstitial != null) {
            if (!isLoaded) loadAd();
            return isLoaded;
        } else if (type == 3 && appLovinDialog != null) {
            if (!isLoaded) loadAd();
            return isLoaded;
        } else if (type == 4 && myTargetInterstitial != null) {
            if (!isLoaded) loadAd();
            return isLoaded;
        }
        return false;
    }

    public void loadAd() {
        int type = selectAdIndex();
        if (type == 1) {
            a_2.a(context, adUnitId, new e_2.a_2().g(), new b_2() {
                @Override
                public void b(a_2 interstitialAd) {
                    super.b(interstitialAd);
                    if (adList.isEmpty()) return;
                    // Marks the entry loaded and stores the instance before telling the listener,
                    // so it may show the ad at once. The stored instance is what show uses for
                    // type 1.
                    adList.get(currentIndex).setLoaded(true);
                    gmsInterstitial = interstitialAd;
                    // When this f_2 callback's b runs, the entry is marked unloaded and the
                    // instance dropped, then a fresh load starts before the listener hears
                    // onAdDismissed.
                    gmsInterstitial.b(new f_2() {
                        @Override
                        public void b() {
                            super.b();
                            adList.get(currentIndex).setLoaded(false);
                            gmsInterstitial = null;
                            loadAd();
                            if (listener != null) listener.onAdDismissed(type);
                        }
                    });
                    if (listener != null) listener.onAdLoaded(type);
                }

                @Override
                public void a(h_2 loadAdError) {
                    super.a(loadAdError);
                    // A failure arriving after destroy is dropped here, before currentIndex or the
                    // retry logic is touched.
                    if (adList.isEmpty()) return;
                    adList.get(currentIndex).setLoaded(false);
                    currentIndex++;
                    // Clearing the instance makes show do nothing for type 1 until another load
                    // succeeds.
                    gmsInterstitial = null;
                    loadAfterFailure();
                    if (listener != null) listener.onAdFailed(type, AdErrorMapper.mapErrorCode(loadAdError.a()));
                }
            });
        } else if (type == 2) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The one Yandex instance from createAd is reused, and its result arrives at the event
            // listener set there.
            yandexInterstitial.loadAd(adRequest);
        } else if (type == 3) {
            // AppLovin loads go through the SDK's ad service; the received ad is kept in
            // appLovinAd rather than in the dialog.
            AppLovinSdk.getInstance(context).getAdService()
                    .loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                        @Override
                        public void adReceived(AppLovinAd ad) {
                            if (adList.isEmpty()) return;
                            appLovinAd = ad;
                            adList.get(currentIndex).setLoaded(true);
                            if (listener != null) listener.onAdLoaded(type);
                        }

                        @Override
                        public void failedToReceiveAd(int errorCode) {
                            if (adList.isEmpty()) return;
                            adList.get(currentIndex).setLoaded(false);
                            currentIndex++;
                            loadAfterFailure();
                            if (listener != null) listener.onAdFailed(type, AdErrorMapper.mapErrorCode(errorCode));
                        }
                    });
        } else if (type == 4) {
            myTargetInterstitial.load();
        }
    }

    /** After a failure: the next entry loads at once, or, past the last one, after RETRY_DELAY. */
    private void loadAfterFailure() {
        // Example with two entries: a failure at index 0 makes it 1 and the next loads at once; a
        // failure at index 1 makes it 2, so loadAd waits RETRY_DELAY and then wraps to entry 0.
        if (currentIndex < adList.size()) {
            loadAd();
        } else {
            // destroy does not cancel this runnable; the emptied list turns its loadAd into a
            // no-op.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, RETRY_DELAY);
        }
    }

    public void setListener(InterstitialAdManager.InterstitialAdListener listener) {
        this.listener = listener;
    }

    // Network types: 1 Google, 2 Yandex, 3 AppLovin, 4 myTarget
    public void createAd(final int type, Object... args) {
        adList.add(new AdEntry(type, false));
        if (type == 1) {
            MobileAds.a(context);
            adUnitId = (String) args[0];
        } else if (type == 2) {
            MobileAds.a(context);
            yandexInterstitial = new InterstitialAd(context);
            yandexInterstitial.setAdUnitId((String) args[0]);
            yandexInterstitial.setInterstitialAdEventListener(new InterstitialAdEventListener() {
                @Override
                public void onAdLoaded() {
                    adList.get(currentIndex).setLoaded(true);
                    if (listener != null) listener.onAdLoaded(type);
                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {
                    adList.get(currentIndex).setLoaded(false);
                    currentIndex++;
                    loadAfterFailure();
                    if (listener != null) listener.onAdFailed(type, AdErrorMapper.mapErrorCode(adRequestError.getCode()));
                }

                @Override
                public void onAdShown() {
                }

                @Override
                public void onAdDismissed() {
                    // A dismissal keeps currentIndex, so the same network is loaded again rather
                    // than the next one.
                    adList.get(currentIndex).setLoaded(false);
                    loadAd();
                    if (listener != null) listener.onAdDismissed(type);
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onLeftApplication() {
                }

                @Override
                public void onReturnedToApplication() {
                }

                @Override
                public void onImpression(ImpressionData impressionData) {
                }
            });
        } else if (type == 3) {
            // The dialog only displays; loading for type 3 happens in loadAd through the ad
            // service.
            appLovinDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
            appLovinDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd ad) {
                }

                @Override
                public void adHidden(AppLovinAd ad) {
                    // Hiding clears the flag and reloads the same entry before the listener hears
                    // onAdDismissed, so isReady reports false until the new ad arrives.
                    adList.get(currentIndex).setLoaded(false);
                    loadAd();
                    if (listener != null) listener.onAdDismissed(type);
                }
            });
        } else if (type == 4) {
            myTargetInterstitial = new com.my.target.ads.InterstitialAd((Integer) args[0], context);
            myTargetInterstitial.setListener(new com.my.target.ads.InterstitialAd.InterstitialAdListener() {
            });
        }
    }

    /**
     * Shows the current entry without checking its loaded flag, so callers check isReady first;
     * only type 1 guards against a missing ad object.
     */
    public void show(Activity activity) {
        int type = selectAdIndex();
        if (type == 1 && gmsInterstitial != null) {
            gmsInterstitial.d(activity);
        } else if (type == 2) {
            yandexInterstitial.show();
        } else if (type == 3) {
            appLovinDialog.showAndRender(appLovinAd);
        } else if (type == 4) {
            myTargetInterstitial.show();
        }
    }

}

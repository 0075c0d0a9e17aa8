/*
 * Fills a single banner container from up to four ad SDKs. createAd appends an AdEntry, builds
 * that network's view, adds it to the container and hooks its load callbacks. loadAd then makes
 * the current entry's view the only child and starts its load. Failure callbacks advance
 * currentIndex and hand off to loadAfterFailure, and results reach AdRotationListener with the
 * type given to createAd. createAd for a type has to run before loadAd reaches it.
 */
package com.network.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.h_2;
import com.my.target.ads.MyTargetView;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.instream.MobileInstreamAds;

import h2.a_2;
import h2.c_2;
import h2.e_2;

import adutil.AdEntry;
import adutil.AdErrorMapper;

import java.util.ArrayList;

/**
 * Rotates one banner slot across networks in the order createAd was called. A load failure
 * advances currentIndex and loads the next entry, and selectAdIndex wraps back to the first. When
 * the last entry fails too, the first is loaded again only after RETRY_DELAY.
 */
public class AdRotationManager {
    /**
     * One minute in milliseconds: the pause before the first entry is retried once every entry has
     * failed.
     */
    private static final long RETRY_DELAY = 60 * 1000;
    /**
     * Bound to the main looper, so delayed retries call loadAd on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private AdRotationListener listener = null;
    private LinearLayout container;
    private e_2 gmsBanner = null;
    private BannerAdView yandexBanner = null;
    private AppLovinAdView appLovinView = null;
    private MyTargetView myTargetView = null;
    /**
     * Position in adList of the entry being shown; after a failure it can equal adList.size()
     * until selectAdIndex resets it.
     */
    private int currentIndex;
    /**
     * Rotation order is the order of createAd calls, and each entry's type selects which view
     * field loadAd uses.
     */
    private ArrayList<AdEntry> adList = new ArrayList<>();

    public AdRotationManager(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
        this.currentIndex = 0;
    }

    /**
     * Returns the network type of the current entry, wrapping the index
     * back to the start when it runs past the end; -1 if there are no entries.
     */
    private int selectAdIndex() {
        int size = adList.size();
        if (size == 0) return -1;
        // Example: three entries and currentIndex 3 after the third fails, so the index becomes 0
        // and the first entry's type is returned.
        if (currentIndex > size - 1) {
            currentIndex = 0;
        }
        return adList.get(currentIndex).getType();
    }

    private void showView(View view) {
        if (container != null) {
            // Every created view was added to the container in createAd, so clearing it first
            // leaves only the view about to load.
            container.removeAllViews();
            container.addView(view);
        }
    }

    /**
     * Receives the type passed to createAd, and for failures the SDK error code mapped to a string
     * by AdErrorMapper.
     */
    public interface AdRotationListener {
        void onAdLoaded(int adType);
        void onAdFailed(int adType, String error);
    }

    /**
     * Clearing adList first makes selectAdIndex return -1, so a retry already posted to the
     * handler finds nothing to load; nulling listener stops late callbacks from reporting.
     */
    public void destroy() {
        adList.clear();
        listener = null;
        if (container != null) container.removeAllViews();
        if (gmsBanner != null) {
            gmsBanner.a();
            gmsBanner = null;
        }
        if (yandexBanner != null) {
            yandexBanner.destroy();
            yandexBanner = null;
        }
        if (appLovinView != null) {
            appLovinView.destroy();
            appLovinView = null;
        }
        if (myTargetView != null) {
            myTargetView.destroy();
            myTargetView = null;
        }
    }

    /**
     * Starts a load for the current entry only; with no entries selectAdIndex gives -1 and nothing
     * happens. The view field for the chosen type must already exist from createAd.
     */
    public void loadAd() {
        int type = selectAdIndex();
        if (type == 1) {
            showView(gmsBanner);
            gmsBanner.b(new com.google.android.gms.ads.e_2.a_2().g());
        } else if (type == 2) {
            showView(yandexBanner);
            AdRequest adRequest = new AdRequest.Builder().build();
            yandexBanner.loadAd(adRequest);
        } else if (type == 3) {
            showView(appLovinView);
            appLovinView.loadNextAd();
        } else if (type == 4) {
            showView(myTargetView);
            myTargetView.load();
        }
    }

    /** After a failure: the next entry loads at once, or, past the last one, after RETRY_DELAY. */
    private void loadAfterFailure() {
        // Example with three entries: a failure at index 1 makes it 2, still in range, so the next
        // loads now; a failure at index 2 makes it 3, so the load waits and selectAdIndex then
        // wraps to 0.
        if (currentIndex < adList.size()) {
            loadAd();
        } else {
            // destroy does not cancel this runnable; it relies on the emptied list to do nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, RETRY_DELAY);
        }
    }

    /**
     * Acts on the current entry's view only; type 2 has no branch, so a Yandex banner gets no call
     * here.
     */
    public void pause() {
        int type = selectAdIndex();
        if (type == 1 && gmsBanner != null) gmsBanner.c();
        if (type == 3 && appLovinView != null) appLovinView.pause();
        if (type == 4) myTargetView.pause();
    }

    /**
     * Mirrors pause for the same entry; type 2 again gets no call.
     */
    public void resume() {
        int type = selectAdIndex();
        if (type == 1 && gmsBanner != null) gmsBanner.d();
        if (type == 3 && appLovinView != null) appLovinView.resume();
        if (type == 4) myTargetView.resume();
    }

    public void setListener(AdRotationListener listener) {
        this.listener = listener;
    }

    // Network types: 1 Google, 2 Yandex, 3 AppLovin, 4 myTarget
    public void createAd(final int type, Object... args) {
        adList.add(new AdEntry(type, false));
        if (type == 1) {
            MobileAds.a(context);
            gmsBanner = new e_2(context);
            gmsBanner.setAdSize(c_2.i);
            gmsBanner.setAdUnitId((String) args[0]);
            // Added at once; loadAd's showView later removes it whenever another entry is shown.
            container.addView(gmsBanner);
            gmsBanner.setAdListener(new a_2() {
                @Override
                public void e() {
                }

                @Override
                public void f(h_2 loadAdError) {
                    super.f(loadAdError);
                    // Advancing before loading makes the retry pick the next entry. The listener
                    // hears of the failure after that load has started or been put off.
                    currentIndex++;
                    loadAfterFailure();
                    if (listener != null) listener.onAdFailed(type, AdErrorMapper.mapErrorCode(loadAdError.a()));
                }

                @Override
                public void h() {
                    super.h();
                    if (listener != null) listener.onAdLoaded(type);
                }

                @Override
                public void i() {
                }
            });
        } else if (type == 2) {
            MobileAds.a(context);
            MobileInstreamAds.setAdGroupPreloading(true);
            yandexBanner = new BannerAdView(context);
            yandexBanner.setAdUnitId((String) args[0]);
            yandexBanner.setAdSize(AdSize.BANNER_320x50);
            container.addView(yandexBanner);
            yandexBanner.setBannerAdEventListener(new BannerAdEventListener() {
                @Override
                public void onAdLoaded() {
                    if (listener != null) listener.onAdLoaded(type);
                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {
                    // Advance first so the load moves to the next network, wrapping to the first
                    // after the last, after RETRY_DELAY.
                    currentIndex++;
                    loadAfterFailure();
                    if (listener != null) listener.onAdFailed(type, AdErrorMapper.mapErrorCode(adRequestError.getCode()));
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
            AppLovinSdk.initializeSdk(context);
            appLovinView = new AppLovinAdView(AppLovinAdSize.BANNER, context);
            container.addView(appLovinView);
            appLovinView.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad) {
                    if (listener != null) listener.onAdLoaded(type);
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    // Same order as the other networks: advance, start or put off the next load,
                    // then report the failure.
                    currentIndex++;
                    loadAfterFailure();
                    if (listener != null) listener.onAdFailed(type, AdErrorMapper.mapErrorCode(errorCode));
                }
            });
        } else if (type == 4) {
            myTargetView = new MyTargetView(context);
            // args[0] must be an Integer here; a String fails the cast with ClassCastException.
            myTargetView.init((Integer) args[0]);
            container.addView(myTargetView);
            myTargetView.setListener(new MyTargetView.MyTargetViewListener() {
            });
        }
    }

}

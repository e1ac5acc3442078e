/*
 * Abstract pair of load operations for Google Publisher ads, one for interstitials and one for
 * banner views. Each receives the ad object and the request already built, and a subclass decides
 * how the load is started.
 */
package ru.pelraro.ui.fragments.adapter;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

/**
 * How a Google ad is loaded once its request is built: an interstitial or a banner view.
 */
public abstract class AdsLoaderStrategy {

    public abstract void loadInterstitial(PublisherInterstitialAd ad, PublisherAdRequest publisherAdRequest);

    public abstract void loadBanner(PublisherAdView adView, PublisherAdRequest request);
}

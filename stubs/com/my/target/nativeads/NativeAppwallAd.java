// Stand-in for com.my.target.nativeads.NativeAppwallAd of the maker's myTarget ad SDK (never the real
// package): an app wall that loads nothing. load() reports "no ad" to the listener on the main thread,
// as the SDK delivers its callbacks, so the caller's no-ad path runs; the banner list stays empty.
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.target.common.CustomParams;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

public class NativeAppwallAd {

    private final CustomParams customParams = new CustomParams();
    private AppwallAdListener listener;

    public NativeAppwallAd(int slotId, Context context) {
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    /**
     * Nothing is ever loaded, so nothing is cached.
     */
    public void setCachePeriod(long cachePeriodMillis) {
    }

    public void setListener(AppwallAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAd("No ad", NativeAppwallAd.this);
                }
            }
        });
    }

    public List<NativeAppwallBanner> getBanners() {
        return new ArrayList<>();
    }

    public void handleBannerClick(NativeAppwallBanner banner) {
    }

    public void handleBannerShow(NativeAppwallBanner banner) {
    }

    public interface AppwallAdListener {

        void onLoad(NativeAppwallAd ad);

        void onNoAd(String reason, NativeAppwallAd ad);

        void onClick(NativeAppwallBanner banner, NativeAppwallAd ad);

        void onDismiss(NativeAppwallAd ad);

        void onDisplay(NativeAppwallAd ad);
    }
}

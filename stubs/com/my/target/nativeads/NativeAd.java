// Stand-in for com.my.target.nativeads.NativeAd of the maker's myTarget ad SDK (never the real
// package): a native ad that loads nothing. load() reports "no ad" to the listener on the main thread,
// as the SDK delivers its callbacks, so the caller's no-ad path runs; there is never a banner.
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.List;

public class NativeAd {

    private NativeAdListener listener;

    public NativeAd(int slotId, Context context) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAd("No ad", NativeAd.this);
                }
            }
        });
    }

    public NativePromoBanner getBanner() {
        return null;
    }

    public void registerView(View view) {
    }

    public void registerView(View view, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    public interface NativeAdListener {

        void onLoad(NativeAd ad);

        void onNoAd(String reason, NativeAd ad);

        void onClick(NativeAd ad);

        void onShow(NativeAd ad);

        void onVideoComplete(NativeAd ad);

        void onVideoPause(NativeAd ad);

        void onVideoPlay(NativeAd ad);
    }
}

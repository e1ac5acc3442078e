/*
 * Adapts a native ad object to the app's ad interface by reading every value from its banner at
 * call time, without caching. Instances come only from wrap, since the constructor is private.
 */
package ru.pelraro.logic.content;

import android.view.View;

import com.my.target.nativeads.NativeAd;

import java.util.List;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.imageloader.ImageDownloader;

public class MyTargetAdImpl implements InteractedMyTargetAd {
    private final NativeAd nativeAd;

    private MyTargetAdImpl(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public String getImageUrl() {
        return nativeAd.getBanner().getImage().getUrl();
    }

    @Override
    public ImageDownloader getAvatarDownloader() {
        // The same downloader is returned for every ad, whatever the wrapped banner holds.
        return AdsProvider.Type.RB_SERVER_BIG.getAvatarDownloader();
    }

    @Override
    public CharSequence getDescription() {
        return nativeAd.getBanner().getDescription();
    }

    @Override
    public String getTitle() {
        return nativeAd.getBanner().getTitle();
    }

    @Override
    public double getRating() {
        return nativeAd.getBanner().getRating();
    }

    @Override
    public String getIconUrl() {
        return nativeAd.getBanner().getIcon().getUrl();
    }

    @Override
    public void registerView(View view, List<View> clickableViews) {
        // Hands the container view and its clickable children to the wrapped native ad for
        // registration.
        nativeAd.registerView(view, clickableViews);
    }

    @Override
    public CharSequence getCtaTitle() {
        return nativeAd.getBanner().getCtaText();
    }

    public static MyTargetAdImpl wrap(NativeAd nativeAd) {
        return new MyTargetAdImpl(nativeAd);
    }
}

/*
 * Declares a single read interface over a Google native ad for the banner list. It covers the ad's
 * text fields, images, icon, rating, extra values and video controller. Hooks pass the underlying
 * ad to a binder supplied by the caller, and show or locate the ad's container inside a banner
 * holder.
 */
package ru.pelraro.ui.fragments.adapter.google;

import android.net.Uri;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

import ru.pelraro.ui.fragments.adapter.BannersAdapter;

public interface GoogleAdDecorator {

    <T extends BannersAdapter.StaticBannerHolder> void bind(T holder, UnifiedHolderBinder<T> binder);


    CharSequence getHeadline();

    CharSequence getBody();

    CharSequence getCallToAction();

    List<NativeAd.Image> getImages();

    @Nullable
    Uri getIconUri();

    CharSequence getStore();

    @Nullable
    Double getStarRating();

    String getAge();

    int getVotes();

    @NonNull
    VideoController getVideoController();

    String describe();

    ViewGroup getContainer(BannersAdapter.StaticBannerHolder holder);

    void showContent(BannersAdapter.StaticBannerHolder holder);

    /**
     * Callback given to bind. The shown implementation calls it with the holder and the wrapped
     * UnifiedNativeAd, so the view wiring that depends on the SDK type stays with the caller.
     */
    interface UnifiedHolderBinder<T extends BannersAdapter.StaticBannerHolder> {
        void bindAd(T holder, UnifiedNativeAd ad);
    }
}

/*
 * Wraps one UnifiedNativeAd and answers every GoogleAdDecorator query from it, so banner code can
 * read ad fields through the interface. Most getters return the ad's own values unchanged. The
 * icon falls back to the first image, and age and votes are read from the ad's extras bundle with
 * defaults. bind hands the wrapped ad to a caller's binder, while showContent and getContainer
 * both act on the holder's adView.
 */
package ru.pelraro.ui.fragments.adapter.google;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.List;

import ru.pelraro.ui.fragments.adapter.BannersAdapter;

public class UnifiedNativeDecorator implements GoogleAdDecorator {

    @NonNull
    private final UnifiedNativeAd nativeAd;

    public UnifiedNativeDecorator(@NonNull UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public CharSequence getHeadline() {
        return nativeAd.getHeadline();
    }

    @Override
    public CharSequence getBody() {
        return nativeAd.getBody();
    }

    @Override
    public CharSequence getCallToAction() {
        return nativeAd.getCallToAction();
    }

    @Override
    public List<NativeAd.Image> getImages() {
        return nativeAd.getImages();
    }

    @Override
    @Nullable
    public Uri getIconUri() {
        List<NativeAd.Image> images = getImages();
        // Prefers the ad's icon. Without an icon it uses the first image's URI, and with a null or
        // empty image list it returns null. For example, no icon and two images yields the URI of
        // images.get(0).
        return nativeAd.getIcon() != null
                ? nativeAd.getIcon().getUri()
                : images != null && images.size() > 0
                ? images.get(0).getUri()
                : null;
    }

    @Override
    public CharSequence getStore() {
        return nativeAd.getStore();
    }

    @Override
    @Nullable
    public Double getStarRating() {
        return nativeAd.getStarRating();
    }

    @Override
    public String getAge() {
        // Reads the string stored under "age" in the ad extras, giving an empty string when the
        // key is absent.
        return nativeAd.getExtras().getString("age", "");
    }

    @Override
    public int getVotes() {
        // Reads the int stored under "votes" in the extras, giving 0 when the key is absent.
        return nativeAd.getExtras().getInt("votes", 0);
    }

    @NonNull
    @Override
    public VideoController getVideoController() {
        return nativeAd.getVideoController();
    }

    @Override
    public <T extends BannersAdapter.StaticBannerHolder> void bind(T holder, UnifiedHolderBinder<T> binder) {
        // Passes the wrapped SDK ad rather than this decorator, so the binder works with
        // UnifiedNativeAd directly.
        binder.bindAd(holder, nativeAd);
    }

    @Override
    public void showContent(BannersAdapter.StaticBannerHolder holder) {
        // Only makes the ad view visible; filling its content is left to bind.
        holder.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public String describe() {
        // Builds a multi-line debug text with one field per line. Headline and body appear twice:
        // once through the getters and once read straight from the ad. The icon line shows the
        // fallback result of getIconUri.
        return "" +
                "subject: " + getHeadline() + '\n' +
                "body: " + getBody() + '\n' +
                "btnTitle: " + getCallToAction() + '\n' +
                "iconUrl: " + getIconUri() + '\n' +
                "headline: " + nativeAd.getHeadline() + '\n' +
                "body: " + nativeAd.getBody() + '\n' +
                "starRating: " + nativeAd.getStarRating() + '\n' +
                "price: " + nativeAd.getPrice() + '\n' +
                "store: " + nativeAd.getStore();
    }

    @Override
    public ViewGroup getContainer(BannersAdapter.StaticBannerHolder holder) {
        // Returns the same adView that showContent makes visible.
        return holder.adView;
    }
}

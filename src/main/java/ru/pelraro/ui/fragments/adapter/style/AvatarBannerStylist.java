/*
 * Loads a banner's avatar image into the checkbox view of an avatar holder. The avatar URL is set
 * through the fluent setter, and stylize then reads it. stylize finds the image loader through
 * Locator from the holder's context. It requests the bitmap using the downloader that belongs to
 * the type of the banner's current provider.
 */
package ru.pelraro.ui.fragments.adapter.style;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback;
import ru.pelraro.imageloader.ImageLoader;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.utils.Locator;

public class AvatarBannerStylist implements BannerStylist<BannersAdapter.AvatarHolder> {

    @NonNull
    private final AdvertisingBanner banner;
    /**
     * Stays empty until setAvatarUrl is called; stylize passes whatever value is held here to the
     * loader.
     */
    private String mAvatarUrl = "";

    private AvatarBannerStylist(@NonNull AdvertisingBanner banner) {
        this.banner = banner;
    }

    public static AvatarBannerStylist forBanner(@NonNull AdvertisingBanner banner) {
        return new AvatarBannerStylist(banner);
    }

    public AvatarBannerStylist setAvatarUrl(@NonNull String avatarUrl) {
        mAvatarUrl = avatarUrl;
        return this;
    }

    @Override
    public void stylize(BannersAdapter.AvatarHolder holder) {
        loadAvatar(holder);
    }

    private void loadAvatar(BannersAdapter.AvatarHolder holder) {
        Context context = holder.itemView.getContext();
        ImageLoader imageLoader = Locator.from(context).locate(ImageLoaderRepository.class).getMailImageLoader();
        BaseBitmapDownloadedCallback callback = new BaseBitmapDownloadedCallback(holder.avatarCheckbox);
        callback.setPlaceholderResId(2131230824);
        // The requested size is the checkbox's current height, which is 0 if the view has not been
        // laid out yet.
        imageLoader.loadBitmap(context, callback, mAvatarUrl, holder.avatarCheckbox.getHeight(), getAdsProvider().getType().getAvatarDownloader());
    }

    /**
     * Reads the provider on each call, so stylize uses whichever provider the banner holds at that
     * moment.
     */
    private AdsProvider getAdsProvider() {
        return banner.getCurrentProvider();
    }
}

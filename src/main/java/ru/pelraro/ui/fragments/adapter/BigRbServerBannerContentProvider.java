/*
 * Fills a big banner holder from a MyTargetAd: the rating bar, the icon, the main image with its
 * error text, and the snippet when the ad has no description.
 */
package ru.pelraro.ui.fragments.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import ru.pelraro.logic.content.MyTargetAd;

class BigRbServerBannerContentProvider<T extends MyTargetAd> extends BigBannerContentProvider<BannersAdapter.RbServerBigBannerHolder> {
    private final T ad;

    protected BigRbServerBannerContentProvider(T ad) {
        this.ad = ad;
    }

    @Override
    public void provide(@NonNull BannersAdapter.RbServerBigBannerHolder holder) {
        // A rating of 0 or more is shown; a negative value such as -1 hides the rating bar.
        if ((float) getAd().getRating() >= 0) {
            holder.socialRating.setRating((float) getAd().getRating());
            holder.socialRating.setVisibility(View.VISIBLE);
        } else {
            holder.socialRating.setVisibility(View.GONE);
        }
        // The error text is hidden before loading; the main-image callback is given this view.
        holder.getErrorText().setVisibility(View.GONE);
        loadImage(holder.adIcon, getAd().getIconUrl(), getAd().getAvatarDownloader());
        // The title goes into the snippet only when the description is empty; otherwise
        // snippetView is left unchanged here.
        if (TextUtils.isEmpty(getAd().getDescription())) {
            holder.snippetView.setText(getAd().getTitle());
        }
        // The main image uses the same avatar downloader as the icon.
        loadImageWithText(holder.adImage, getAd().getImageUrl(), holder.getErrorText(), getAd().getAvatarDownloader());
    }

    @NonNull
    protected T getAd() {
        return ad;
    }
}

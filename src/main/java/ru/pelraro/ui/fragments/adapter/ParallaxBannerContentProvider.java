/*
 * Shows the parallax ad image on a ParallaxBannerHolder and sizes the parallax view. The portrait
 * or landscape image is chosen from the current screen orientation and loaded with Glide. Progress
 * views stay visible until Glide reports the image ready, and then the parallax view fades in over
 * 1000 ms. The holder's extras keep the last loaded URL under "last_image_url", so rebinding the
 * same image skips the reload. The parallax height is the banner's place count times the measured
 * height of one of two mail list row layouts. Which layout is used depends on whether snippets are
 * enabled, and both heights are measured once and cached.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.my.mail.R;

import ru.pelraro.data.entities.AdsParallaxImage;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;

public class ParallaxBannerContentProvider implements BannerContentProvider {

    private Context context;
    private AdvertisingBanner banner;
    /**
     * Zero means not measured yet; it is filled together with cachedListItemHeight on the first
     * height request.
     */
    private int cachedSnippetHeight;
    /**
     * Row height of the plain mail list layout, used when snippets are turned off.
     */
    private int cachedListItemHeight;

    private ParallaxBannerContentProvider(Context context, AdvertisingBanner banner) {
        this.context = context;
        this.banner = banner;

    }

    /**
     * Only a context and banner are stored; no view or Glide work happens until showBanner.
     */
    public static ParallaxBannerContentProvider create(@NonNull Context context, @NonNull AdvertisingBanner banner) {
        return new ParallaxBannerContentProvider(context, banner);
    }


    /**
     * Cancels any pending Glide request on the image view and drops its drawable, so a recycled
     * holder cannot later receive an old load.
     */
    public void clearImage(@NonNull BannersAdapter.ParallaxBannerHolder holder) {
        Glide.with(context).clear(holder.parallaxImage);
        holder.parallaxImage.setImageDrawable(null);
    }

    @Override
    public void provide(@NonNull BannersAdapter.BannerHolder holder) {
        showBanner((BannersAdapter.ParallaxBannerHolder) holder);
    }

    /**
     * Public so it can be called directly; provide casts the holder and then calls it.
     */
    public void showBanner(@NonNull BannersAdapter.ParallaxBannerHolder holder) {

        AdsParallaxImage currentImage = getCurrentImage();

        // On a fresh holder this is null, so the URL check below fails and the image is loaded.
        String oldImageUrl = holder.getExtras().getString("last_image_url");
        if (currentImage != null && currentImage.getUrl() != null) {
            // Reload only when the image changed or the view lost its drawable
            if (!currentImage.getUrl().equals(oldImageUrl) || holder.parallaxImage.getDrawable() == null) {
                holder.getExtras().putString("last_image_url", currentImage.getUrl());
                // Progress is shown before the request starts; ImageLoadListener hides it only on
                // success.
                showLoading(holder);
                Glide.with(context).load(currentImage.getUrl()).addListener(new ImageLoadListener(holder)).into(holder.parallaxImage);
            }
        }  else {
            // Used when the orientation has no image or the image has no URL; the view is left
            // empty.
            holder.parallaxImage.setImageDrawable(null);
        }
        // The height is recomputed on every bind, so a change in the snippets setting or place
        // counts takes effect on the next bind without remeasuring rows.
        holder.parallaxView.setParallaxHeight(getParallaxHeight(LayoutInflater.from(holder.parallaxImage.getContext())));
        holder.closeButton.setVisibility(getCloseButtonVisibility());

    }

    private int getCloseButtonVisibility() {
        return banner.canBeClosedAlt() ? View.VISIBLE : View.GONE;
    }

    // Height of the banner expressed in mail list rows, measured once
    private int getParallaxHeight(LayoutInflater inflater) {
        // A layout that measures to 0 height leaves the cache at 0, so both layouts are measured
        // again on the next call. Example: with snippets on, 3 parallax places and a 72 px snippet
        // row give 216 px.
        if (cachedSnippetHeight == 0) {
            cachedSnippetHeight = measureViewHeight(inflater, R.layout.mail_list_item_snippets_avatars);
            cachedListItemHeight = measureViewHeight(inflater, R.layout.mail_list_item);
        }

        return isCompatLayout() ? banner.getParallaxCompatPlaces() * cachedListItemHeight : banner.getParallaxPlaces() * cachedSnippetHeight;
    }

    private boolean isCompatLayout() {
        return !BaseSettingsActivity.isSnippetsEnabled(context);
    }

    private int measureViewHeight(LayoutInflater inflater, @LayoutRes int layoutId) {
        // With a null parent the layout's root layout_ attributes are ignored, and UNSPECIFIED
        // specs let the row take its natural height.
        View view = inflater.inflate(layoutId, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Each load gets its own listener bound to the holder it was started for.
     */
    private class ImageLoadListener implements RequestListener<Drawable> {
        private final BannersAdapter.ParallaxBannerHolder holder;

        ImageLoadListener(@NonNull BannersAdapter.ParallaxBannerHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            // Returning false leaves failure handling to Glide; the progress views stay visible
            // and the parallax view stays invisible.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            showImage(holder);
            // Returning false lets Glide still put the drawable into the image view.
            return false;
        }
    }

    private void showLoading(BannersAdapter.ParallaxBannerHolder holder) {
        holder.progressText.setVisibility(View.VISIBLE);
        holder.progressView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the parallax view's space in the layout while loading.
        holder.parallaxView.setVisibility(View.INVISIBLE);
    }

    private void showImage(BannersAdapter.ParallaxBannerHolder holder) {
        holder.progressText.setVisibility(View.INVISIBLE);
        holder.progressView.setVisibility(View.INVISIBLE);
        // Starting from alpha 0 makes the view fade in over 1000 ms instead of appearing at once.
        holder.parallaxView.setAlpha(0f);
        holder.parallaxView.setVisibility(View.VISIBLE);
        holder.parallaxView.animate().alpha(1f).setDuration(1000).start();
    }

    @Nullable
    private AdsParallaxImage getCurrentImage() {
        // Any orientation other than portrait, including an undefined one, picks the landscape
        // image.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                banner.getCurrentProvider().getParallaxPortraitImage() : banner.getCurrentProvider().getParallaxLandscapeImage();
    }
}

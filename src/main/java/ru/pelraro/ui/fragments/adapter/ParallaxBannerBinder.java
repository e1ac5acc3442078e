/*
 * Binds a parallax ad banner to its list holder and handles clicks and image prefetching for it.
 * On the first setupViews call it creates a ParallaxBannerContentProvider and registers it in the
 * content provider pipeline for ParallaxBannerHolder. Each later bind first clears the image that
 * provider set, then runs the base binding. A click on the parallax view reports an
 * ON_BANNER_CLICK TrackAction through the holder's click listener, then opens the current
 * provider's track link in a custom tab. onPrefetch asks Glide to preload both orientation images.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.chrometabs.CustomTab;
import ru.pelraro.logic.content.TrackAction;

public class ParallaxBannerBinder extends AbstractBannerBinder {

    /**
     * Null until the first setupViews call, so bindParallaxHolder skips clearing the image before
     * that point.
     */
    @Nullable
    private ParallaxBannerContentProvider contentProvider;
    /**
     * Guards against registering a second content provider in the pipeline when setupViews runs
     * again for another holder.
     */
    private boolean pipelinesInitialized;

    /**
     * The cast means this binder must only be given ParallaxBannerHolder instances, or a
     * ClassCastException is thrown.
     */
    @Override
    public void bind(BannersAdapter.BannerHolder holder) {
        bindParallaxHolder((BannersAdapter.ParallaxBannerHolder) holder);
    }

    /**
     * Package-private, so binders of this kind are built from inside the adapter package.
     */
    ParallaxBannerBinder(@NonNull Context context,
                 @NonNull AdvertisingBanner banner,
                 @NonNull AdLocation.Type type) {
        super(context, banner, type);
    }

    @Override
    protected void setupViews() {
        // The flag is set once, so the provider is created and registered only on the first
        // call; the click listener goes on every holder this binder is bound to.
        if (!pipelinesInitialized) {
            initContentProvider();
            pipelinesInitialized = true;
        }
        initClickListener();
    }

    /**
     * Reports the init flag under the key mPipelinesHasBeenInitialized, for example
     * "ParallaxBannerBinder{mPipelinesHasBeenInitialized=true}" after the first setupViews call.
     */
    @Override
    protected String getAdTag() {
        return "ParallaxBannerBinder{"
                + "mPipelinesHasBeenInitialized=" + pipelinesInitialized
                + '}';
    }

    /**
     * Drops any image the provider set on this holder so a recycled holder does not show a
     * stale picture, then runs the base binding.
     */
    public void bindParallaxHolder(BannersAdapter.ParallaxBannerHolder holder) {
        if (contentProvider != null) {
            contentProvider.clearImage(holder);
        }
        super.bind(holder);
    }

    /**
     * The provider is keyed by the ParallaxBannerHolder class, so the pipeline applies it to
     * holders of that type.
     */
    private void initContentProvider() {
        contentProvider = ParallaxBannerContentProvider.
                create(getContext(), getBanner());
        getContentProviderPipeline().addProvider(BannersAdapter.ParallaxBannerHolder.class, contentProvider);
    }

    /**
     * Reads the holder currently attached to the binder, so it has to run after a holder is set,
     * as setupViews does.
     */
    private void initClickListener() {
        ((BannersAdapter.ParallaxBannerHolder) getHolder()).parallaxView.setOnClickListener(new ImageClickListener());
    }

    @Override
    void onPrefetch() {

        // Loads the portrait and landscape URLs again on prefetch; each image is
        // skipped when the provider has none.
        AdsProvider currentProvider = getBanner().getCurrentProvider();
        if (currentProvider != null) {
            RequestManager requestManager = Glide.with(getContext());
            if (currentProvider.getParallaxPortraitImage() != null) {
                requestManager.load(currentProvider.getParallaxPortraitImage().getUrl()).preload();
            }
            if (currentProvider.getParallaxLandscapeImage() != null) {
                requestManager.load(currentProvider.getParallaxLandscapeImage().getUrl()).preload();
            }
        }

    }

    /**
     * Reads the holder and provider at click time rather than at bind time, so a click uses
     * whatever the banner's current provider is then.
     */
    private class ImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            BannersAdapter.ParallaxBannerHolder holder = (BannersAdapter.ParallaxBannerHolder) getHolder();
            // A click that arrives after the holder is gone does nothing.
            if (holder != null) {
                // The click is reported through the holder's listener before the tab opens, so
                // tracking happens even if opening the tab is slow.
                TrackAction action = new TrackAction(getBanner().getCurrentProvider(), ActionType.ON_BANNER_CLICK);
                holder.clickListener.onBannerItemClick(holder,action);

                AdsProvider currentProvider = getBanner().getCurrentProvider();
                if (currentProvider != null) {
                    // Skipped when there is no current provider, so there is no link to open.
                    CustomTab customTab = CustomTab.create(currentProvider.getTrackLink());
                    // NEW_TASK is added because the binder's context is not necessarily an
                    // Activity.
                    customTab.withIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    customTab.open(getContext());
                }

            }

        }
    }


}

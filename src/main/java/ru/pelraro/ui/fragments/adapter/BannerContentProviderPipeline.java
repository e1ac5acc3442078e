/*
 * Specializes the pipeline for content providers. Providers are registered per holder class
 * through a chainable addProvider call, and each matching provider is applied to the holder on
 * dispatch.
 */
package ru.pelraro.ui.fragments.adapter;

public class BannerContentProviderPipeline extends BannerContentPipeline<BannerContentProvider> {

    @Override
    protected void handle(BannersAdapter.BannerHolder holder, BannerContentProvider pair) {
        pair.provide(holder);
    }

    /**
     * The generic bound ties each provider to its class key, so dispatch only hands it holders of
     * that class or its subclasses.
     */
    public <T extends BannersAdapter.BannerHolder> BannerContentProviderPipeline addProvider(Class<T> clazz, BannerContentProvider<T> provider) {
        registerHandler(clazz, provider);
        return this;
    }
}

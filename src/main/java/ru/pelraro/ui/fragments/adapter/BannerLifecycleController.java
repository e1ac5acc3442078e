/*
 * Contract for binding an advertising banner model.
 */
package ru.pelraro.ui.fragments.adapter;

import ru.pelraro.data.entities.AdvertisingBanner;

interface BannerLifecycleController {

    void bind(AdvertisingBanner bannerModel);
}

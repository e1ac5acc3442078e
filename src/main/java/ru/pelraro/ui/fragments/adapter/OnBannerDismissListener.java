/*
 * Callback that receives an AdvertisingBanner when a banner is dismissed.
 */
package ru.pelraro.ui.fragments.adapter;

import ru.pelraro.data.entities.AdvertisingBanner;

public interface OnBannerDismissListener {
    void onBannerDismiss(AdvertisingBanner banner);
}

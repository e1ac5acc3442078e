/*
 * Builds the click listener for an advertising banner.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.view.View;

import ru.pelraro.data.entities.AdvertisingBanner;

public interface BannerActionsFactory {

    View.OnClickListener createClickListener(AdvertisingBanner banner);

}

/*
 * A banner counts as seen once its shown time reaches the threshold: 499 ms is false and 500 ms is
 * true.
 */
package ru.pelraro.ui.fragments.mailbox;

import com.android.internal.util.Predicate;

public class BannersOnScreenPredicate implements Predicate<BannerOnScreenInfo> {

    @Override
    public boolean apply(BannerOnScreenInfo t) {
        return isThresholdReached(t);
    }

    public boolean isThresholdReached(BannerOnScreenInfo banner) {
        return banner.getShownTime() >= banner.getThreshold();
    }
}

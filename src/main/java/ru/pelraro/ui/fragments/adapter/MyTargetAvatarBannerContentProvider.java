/*
 * Extends the banner content provider for avatar-style banner holders by adding the holder's
 * avatar checkbox to the views the parent collects.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.logic.content.InteractedMyTargetAd;
import ru.pelraro.utils.ArrayUtils;

public class MyTargetAvatarBannerContentProvider extends MyTargetBannerContentProvider<BannersAdapter.AvatarHolder> {

    public MyTargetAvatarBannerContentProvider(InteractedMyTargetAd banner) {
        super(banner);
    }

    /**
     * Appends the checkbox after the parent's views, keeping their order, and returns a fixed-size
     * list from Arrays.asList that cannot grow or shrink.
     */
    @NonNull
    @Override
    protected List<View> collectViews(@NonNull BannersAdapter.AvatarHolder viewHolder) {
        List<View> views = super.collectViews(viewHolder);
        View[] concat = ArrayUtils.concat(views.toArray(new View[views.size()]), viewHolder.avatarCheckbox);
        return Arrays.asList(concat);
    }
}

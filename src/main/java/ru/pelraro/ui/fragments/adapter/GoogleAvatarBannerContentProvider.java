/*
 * Sets the avatar holder's checkbox as the icon view of its ad view, and fills in no text.
 */
package ru.pelraro.ui.fragments.adapter;

import androidx.annotation.NonNull;

public class GoogleAvatarBannerContentProvider implements BannerContentProvider<BannersAdapter.AvatarHolder> {
    @Override
    public void provide(@NonNull BannersAdapter.AvatarHolder holder) {
        holder.adView.setIconView(holder.avatarCheckbox);
    }
}

/*
 * Stores one click listener and sets it on the avatar checkbox of each AvatarHolder it is given,
 * so every holder shares the same handler.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.View;

import androidx.annotation.NonNull;

public class PbNativeAvatarBannerContentProvider implements BannerContentProvider<BannersAdapter.AvatarHolder> {
    private final View.OnClickListener clickListener;

    public PbNativeAvatarBannerContentProvider(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void provide(@NonNull BannersAdapter.AvatarHolder holder) {
        holder.avatarCheckbox.setOnClickListener(clickListener);
    }
}

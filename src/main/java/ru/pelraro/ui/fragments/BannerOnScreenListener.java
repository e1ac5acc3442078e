/*
 * A callback that receives the id of a banner once it has been shown.
 */
package ru.pelraro.ui.fragments;

public interface BannerOnScreenListener {
    void onBannerShown(long bannerId);
}

/*
 * Contract for showing and hiding banner load progress.
 */
package ru.pelraro.ui.fragments.adapter;

public interface BannerLoadProgressResolver {

    void showProgress();

    void hideProgress();
}

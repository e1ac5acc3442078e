/*
 * Generic click callback receiving a holder of type H and an ad of type TA.
 */
package ru.pelraro.ui.fragments.adapter;

public interface OnBannerItemClickListener<H, TA> {
    void onBannerItemClick(H holder, TA ad);
}

/*
 * Fills a labelled banner holder's ad label with a string resource and a click listener. Instances
 * are made through create() and configured by chaining setTextResId.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class BannerWithAdLabelContentProvider implements BannerContentProvider<BannersAdapter.BannerWithAdLabel> {

    public static BannerWithAdLabelContentProvider create() {
        return new BannerWithAdLabelContentProvider();
    }

    @StringRes
    private int textResId;
    private View.OnClickListener clickListener;

    private BannerWithAdLabelContentProvider() {

    }

    public BannerWithAdLabelContentProvider setTextResId(@StringRes int textResId) {
        this.textResId = textResId;
        return this;
    }

    @Override
    public void provide(@NonNull BannersAdapter.BannerWithAdLabel viewHolder) {
        // Applies the text and the click listener to the label on every provide call.
        viewHolder.adLabelView.setText(textResId);
        viewHolder.adLabelView.setOnClickListener(clickListener);
    }
}

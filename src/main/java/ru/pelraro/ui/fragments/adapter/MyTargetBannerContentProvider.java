/*
 * Fills a static banner holder with a myTarget ad's title, description and call-to-action text,
 * then registers the holder's base view with the ad. The title, snippet, button and base view are
 * passed as the clickable views.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.logic.content.InteractedMyTargetAd;

public class MyTargetBannerContentProvider<T extends BannersAdapter.StaticBannerHolder> implements BannerContentProvider {

    private final InteractedMyTargetAd interactedAd;

    @Override
    public void provide(@NonNull BannersAdapter.BannerHolder holder) {
        // Unchecked cast; T erases to StaticBannerHolder, so a holder of any other class throws
        // ClassCastException here.
        fillHolder((T) holder);
    }

    public MyTargetBannerContentProvider(InteractedMyTargetAd interactedAd) {
        this.interactedAd = interactedAd;
    }

    public void fillHolder(@NonNull T holder) {
        holder.subjectView.setText(interactedAd.getTitle());
        holder.snippetView.setText(interactedAd.getDescription());
        holder.installButton.setText(interactedAd.getCtaTitle());

        List<View> clickableViews = collectViews(holder);
        interactedAd.registerView(holder.baseView, clickableViews);
    }

    @NonNull
    protected List<View> collectViews(@NonNull T holder) {
        // Returns a new mutable list, so subclasses overriding this can add or remove views before
        // registration.
        return new ArrayList<>(Arrays.asList(
                holder.subjectView,
                holder.snippetView,
                holder.installButton,
                holder.baseView));
    }
}

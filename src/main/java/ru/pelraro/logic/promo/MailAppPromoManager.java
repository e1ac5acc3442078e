/*
 * Decides whether a single promo, described by the promo highlight info in the current app
 * configuration, should still be shown, and records which promos the user has already seen. Each
 * public method fetches that info again from the configuration repository, so it always reflects
 * the latest configuration. Seen promos are tracked by view id in a string set in default shared
 * preferences, loaded into memory on first use. Once a view id is in that set, every visibility
 * check and getPromoFeature return false or null for it.
 */
package ru.pelraro.logic.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;

public class MailAppPromoManager implements PromoManager {

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Lazy in-memory copy of the stored "promoted_features" set, null until getPromotedFeatures
     * first runs; it is per instance, so writes made by another instance after loading are not
     * seen here.
     */
    private Set<String> promotedFeatures;

    public MailAppPromoManager(@NonNull Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean isHighlightActive() {
        Configuration.PromoHighlightInfo promoHighlightInfo = getPromoHighlightInfo();
        // A view id already in the promoted set hides the highlight even when the configuration
        // says it is highlighted; for example, with "x" stored and viewId "x", this returns false.
        return isPromotable(promoHighlightInfo.getViewId()) && promoHighlightInfo.isHighlighted();
    }

    @Override
    public boolean isBadgeVisible() {
        Configuration.PromoHighlightInfo promoHighlightInfo = getPromoHighlightInfo();
        return isPromotable(promoHighlightInfo.getViewId()) && promoHighlightInfo.isDismissible();
    }

    @Override
    public boolean isNoticeVisible() {
        Configuration.PromoHighlightInfo promoHighlightInfo = getPromoHighlightInfo();
        return isPromotable(promoHighlightInfo.getViewId()) && promoHighlightInfo.isPersistent();
    }

    @Nullable
    @Override
    public PromoFeature getPromoFeature() {
        Configuration.PromoHighlightInfo promoHighlightInfo = getPromoHighlightInfo();
        // Only a promo with a settings item can become a PromoFeature; the settings key becomes
        // the title, its value the description, and the view id the key.
        if (!TextUtils.isEmpty(promoHighlightInfo.getViewId())
                && promoHighlightInfo.getSettingsItem() != null
                && isPromotable(promoHighlightInfo.getViewId())) {
            return new PromoFeature(promoHighlightInfo.getSettingsItem().getKey(),
                    promoHighlightInfo.getSettingsItem().getValue(),
                    promoHighlightInfo.getViewId());
        }
        return null;
    }

    @Override
    public void promoteHighlightedFeature() {
        Configuration.PromoHighlightInfo promoHighlightInfo = getPromoHighlightInfo();
        // Records the view id only for a dismissible, highlighted promo without a settings item;
        // promos with a settings item are recorded through markFeatureShown instead.
        if (promoHighlightInfo.isDismissible() && promoHighlightInfo.isHighlighted()
                && !TextUtils.isEmpty(promoHighlightInfo.getViewId())
                && promoHighlightInfo.getSettingsItem() == null) {
            addPromotedFeature(promoHighlightInfo.getViewId());
        }
    }

    @Override
    public void promoteUnhighlightedFeature() {
        Configuration.PromoHighlightInfo promoHighlightInfo = getPromoHighlightInfo();
        // Mirror of promoteHighlightedFeature for a dismissible promo that is not highlighted, so
        // one call site can record both cases without checking the flag itself.
        if (promoHighlightInfo.isDismissible()
                && !TextUtils.isEmpty(promoHighlightInfo.getViewId())
                && !promoHighlightInfo.isHighlighted()
                && promoHighlightInfo.getSettingsItem() == null) {
            addPromotedFeature(promoHighlightInfo.getViewId());
        }
    }

    @Override
    public void markFeatureShown(@Nullable PromoFeature promoFeature) {
        if (promoFeature != null) {
            // The key is the view id set by getPromoFeature, so recording it here makes
            // isPromotable false for that view from now on.
            addPromotedFeature(promoFeature.getKey());
        }
    }

    private boolean isPromotable(String key) {
        // An empty or null key is never promotable, so missing configuration hides every promo.
        return !TextUtils.isEmpty(key) && !getPromotedFeatures().contains(key);
    }

    private Set<String> getPromotedFeatures() {
        if (promotedFeatures == null) {
            // Copies the stored set into a new HashSet so later additions edit this local copy
            // rather than the set handed out by preferences; an absent key yields an empty set.
            promotedFeatures = new HashSet<>(preferences.getStringSet("promoted_features", Collections.emptySet()));
        }
        return promotedFeatures;
    }

    private void addPromotedFeature(String key) {
        Set<String> promotedFeatures = getPromotedFeatures();
        // The in-memory set is updated first, so checks in this instance see the change at once
        // even though apply() writes asynchronously.
        promotedFeatures.add(key);
        preferences.edit().putStringSet("promoted_features", promotedFeatures).apply();
    }

    private Configuration.PromoHighlightInfo getPromoHighlightInfo() {
        return ConfigurationRepository.getInstance(context).getConfiguration().getPromoHighlightInfo();
    }
}

/*
 * Loads Interstitial ad content through the shared ads selection of SelectAdsContentCommand,
 * filtered by the given AdsQueryFilter.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import ru.pelraro.logic.content.Interstitial;

public class SelectInterstitial extends SelectAdsContentCommand<Interstitial> {

    public SelectInterstitial(Context context, AdsQueryFilter params) {
        super(context, Interstitial.class, params);
    }

}

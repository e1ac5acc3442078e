/*
 * Chooses the options factory from a feature flag: LeelooOptionItemInfoFactory when
 * leelooDesignFeature is enabled for the context, OptionItemInfoFactoryImpl otherwise.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class OptionItemInfoFactoryCreator {
    public static OptionItemInfoFactory create(Context context) {
        // The flag is read on every call, so a change to it takes effect on the next create.
        if (CommonDataManager.getInstance(context).isFeatureEnabled(MailFeature.leelooDesignFeature, new Context[]{context})) {
            return new LeelooOptionItemInfoFactory(context);
        } else {
            return new OptionItemInfoFactoryImpl(context);
        }
    }
}

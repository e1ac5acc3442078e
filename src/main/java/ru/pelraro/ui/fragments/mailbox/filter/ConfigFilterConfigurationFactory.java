/*
 * Produces a FilterConfigurationCreator that, at every createConfiguration call, asks
 * CommonDataManager whether the leeloo design feature is on and returns the matching shared
 * configuration. The creator keeps the factory's context for that check.
 */
package ru.pelraro.ui.fragments.mailbox.filter;

import android.content.Context;

import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.mailbox.filter.configuration.FilterConfiguration;
import ru.pelraro.ui.fragments.mailbox.filter.configuration.FilterConfigurationCreator;

/**
 * Gives the filters the look of the design the configuration turns on (the leeloo design or the
 * legacy one); the design is checked each time a configuration is made.
 */
public class ConfigFilterConfigurationFactory {

    private final Context context;

    public ConfigFilterConfigurationFactory(Context context) {
        this.context = context;
    }

    public FilterConfigurationCreator createCreator() {
        return new FilterConfigurationCreator() {
            @Override
            public FilterConfiguration createConfiguration() {
                // Only the two shared constants are ever returned: feature on gives LEELOO,
                // feature off gives LEGACY, so filters made after the feature flips take the other
                // look.
                return isLeelooEnabled() ? FilterConfiguration.LEELOO : FilterConfiguration.LEGACY;
            }
        };
    }

    private boolean isLeelooEnabled() {
        return CommonDataManager.getInstance(context).isFeatureEnabled(MailFeature.leelooDesignFeature, context);
    }
}

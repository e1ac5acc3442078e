/*
 * Takes the update rules from the app configuration held by ConfigurationRepository; the searcher
 * tests them in the returned order and the first match wins.
 */
package ru.pelraro.logic.appupdates;

import android.content.Context;

import java.util.List;

import ru.pelraro.config.ConfigurationRepository;

public class ConfigUpdateRulesResolver implements UpdateRulesResolver {

    private final Context context;

    public ConfigUpdateRulesResolver(Context context) {
        this.context = context;
    }

    @Override
    public List<AppUpdateRule> getRules() {
        return ConfigurationRepository.getInstance(context).getConfiguration().getAppUpdateInfo().getRules();
    }
}

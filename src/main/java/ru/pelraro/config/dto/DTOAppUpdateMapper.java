/*
 * Converts an app-update DTO into AppUpdateInfo. Each DTO rule becomes an AppUpdateRuleImpl in a
 * new list, and the enabled flag and that list are then wrapped together.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.Configuration;
import ru.pelraro.logic.appupdates.AppUpdateFlowType;
import ru.pelraro.logic.appupdates.AppUpdateRule;
import ru.pelraro.logic.appupdates.AppUpdateRuleType;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOAppUpdateMapper implements DTOMapper<DTOConfiguration.Config.AppUpdate, Configuration.AppUpdateInfo> {
    @Override
    public Configuration.AppUpdateInfo map(DTOConfiguration.Config.AppUpdate appUpdate) {
        List<AppUpdateRule> updateRules = new ArrayList<>();
        // Rule order from the DTO is kept, and an empty rule list yields an AppUpdateInfo with an
        // empty list.
        for (DTOConfiguration.Config.AppUpdate.UpdateRule rule : appUpdate.getRules()) {
            // The rule type is parsed from the rule's url and the flow type from its message
            // through the from factories; the remaining fields pass through unchanged.
            updateRules.add(new Configuration.AppUpdateRuleImpl(
                    rule.getVersion(),
                    AppUpdateRuleType.from(rule.getUrl()),
                    AppUpdateFlowType.from(rule.getMessage()),
                    rule.getPriority(),
                    rule.getRetryCount(),
                    rule.getMinCode(),
                    rule.getMaxCode())
            );
        }

        return new Configuration.AppUpdateInfo(
                appUpdate.getEnabled(),
                updateRules
        );
    }
}

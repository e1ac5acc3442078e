package ru.pelraro.logic.appupdates;

import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("CanBeFinal")
public class AppUpdateRuleSearcherImpl implements AppUpdateRuleSearcher {
    private final UpdateRulesResolver ruleResolver;

    public AppUpdateRuleSearcherImpl(UpdateRulesResolver ruleResolver) {
        this.ruleResolver = ruleResolver;
    }

    /**
     * Find rule that matches the current application version
     * or the install time of the new application version.
     *
     * @param versionCode    current version code
     * @param newVersionTime current install time of application
     * @return first match rule or <code>null</code>
     */
    @Nullable
    @Override
    public AppUpdateRule findRule(int versionCode, long newVersionTime) {
        // Rules are checked in resolver order, so an earlier rule wins when several match.
        for (AppUpdateRule rule : ruleResolver.getRules()) {
            if (matchesRule(rule, versionCode, newVersionTime)) {
                return rule;
            }
        }
        return null;
    }

    private boolean matchesRule(AppUpdateRule rule, int versionCode, long newVersionTime) {
        switch (rule.getType()) {
            case VERSION:
                // Both bounds are inclusive: with min 100 and max 200, codes 100 and 200 match.
                if (versionCode < rule.getMinValue() || versionCode > rule.getMaxValue()) {
                    return false;
                }
                return true;
            case DATE:
                // DATE bounds are ages, so the larger max gives the earlier instant: with min 3
                // and max 10, times between ten and three days ago match.
                long now = System.currentTimeMillis();
                long min = now - TimeUnit.DAYS.toMillis(rule.getMinValue());
                long max = now - TimeUnit.DAYS.toMillis(rule.getMaxValue());
                // A saved time of 0 matches only if the max age reaches back to the epoch, so an
                // unknown install time normally matches nothing.
                return newVersionTime >= max && newVersionTime <= min;
        }
        // Any rule type not handled above never matches.
        return false;
    }
}

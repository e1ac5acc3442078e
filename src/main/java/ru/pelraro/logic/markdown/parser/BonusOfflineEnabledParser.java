/*
 * Answers "/profile/bonus_offline_enabled" with a boolean from CommonDataManager's feature check
 * for bonusOfflineFeature.
 */
package ru.pelraro.logic.markdown.parser;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class BonusOfflineEnabledParser extends RegexParserWithContext {

    public BonusOfflineEnabledParser(Context context) {
        super("/profile/bonus_offline_enabled", context);
    }

    @Nullable
    @Override
    protected Variable parseMatcher(Matcher matcher) {
        // The check is repeated on every matching parse; this parser stores nothing between calls.
        final boolean enabled = CommonDataManager.getInstance(getContext()).isFeatureEnabled(MailFeature.bonusOfflineFeature, getContext());
        return new BooleanVariable(enabled);
    }
}

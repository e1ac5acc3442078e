/*
 * Answers "/profile/bonus_offline_used" with BonusManager's terms-accepted flag.
 */
package ru.pelraro.logic.markdown.parser;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.bonus.BonusManager;
import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class BonusOfflineUsedParser extends RegexParserWithContext {

    public BonusOfflineUsedParser(Context context) {
        super("/profile/bonus_offline_used", context);
    }

    @Nullable
    @Override
    protected Variable parseMatcher(Matcher matcher) {
        // The manager is located through the context on each matching parse, not held as a field.
        final BonusManager manager = BonusManager.Companion.locate(getContext());
        return new BooleanVariable(manager.isTermsAccepted());
    }
}

/*
 * Answers "/profile/has_metathreads_enabled" with the flag ThreadPreferenceActivity reports for
 * the current user, read through this parser's context on each matching parse.
 */
package ru.pelraro.logic.markdown.parser;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.Variable;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class MetaThreadsEnabledParser extends RegexParserWithContext {

    public MetaThreadsEnabledParser(Context context) {
        super("/profile/has_metathreads_enabled", context);
    }

    @Nullable
    @Override
    protected Variable parseMatcher(Matcher matcher) {
        return new BooleanVariable(ThreadPreferenceActivity.isMetaThreadEnabledForCurrentUser(getContext()));
    }
}

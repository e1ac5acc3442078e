/*
 * Answers "/threads_enabled" with the threads setting that BaseSettingsActivity reports for this
 * parser's context.
 */
package ru.pelraro.logic.markdown.parser;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.Variable;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;

public class ThreadsEnabledParser extends RegexParserWithContext {

    public ThreadsEnabledParser(Context context) {
        super("/threads_enabled", context);
    }

    @Override
    @Nullable
    protected Variable parseMatcher(Matcher matcher) {
        return new BooleanVariable(BaseSettingsActivity.isThreadsEnabled(getContext()));
    }
}

/*
 * Base for parsers keyed by a regular expression: parse returns null unless the whole input
 * matches, and otherwise delegates to parseMatcher with the capture groups available.
 */
package ru.pelraro.logic.markdown.parser;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.logic.markdown.variable.Variable;

public abstract class RegexVariableParser implements VariableParser {

    private final Pattern pattern;

    public RegexVariableParser(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    @Nullable
    public Variable parse(String s) {
        final Matcher matcher = pattern.matcher(s);
        // matches() needs the full string to match, so "/threads_enabled/x" is rejected by the
        // pattern "/threads_enabled". A null input makes Pattern.matcher throw
        // NullPointerException.
        if (matcher.matches()) {
            return parseMatcher(matcher);
        }
        return null;
    }

    @Nullable
    protected abstract Variable parseMatcher(Matcher matcher);

}

/*
 * Holds the settings for WebView event logging: an on/off flag, a regex for matching log tags, and
 * a list of AMP fallback log tags. Equality and hashing compare the regex by its source string, so
 * two configs built from identical text are equal even though Pattern itself does not override
 * equals.
 */
package ru.pelraro.config;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class WebViewEventsConfig {

    private final boolean loggingEnabled;
    private final Pattern logTagRegex;
    private final List<String> ampFallbackLogTags;

    /**
     * Stores both references as given, without copying the list or null-checking the regex. equals
     * and hashCode need a non-null regex, and toString needs a non-null list.
     */
    public WebViewEventsConfig(boolean loggingEnabled, Pattern logTagRegex, List<String> ampFallbackLogTags) {
        this.loggingEnabled = loggingEnabled;
        this.logTagRegex = logTagRegex;
        this.ampFallbackLogTags = ampFallbackLogTags;
    }

    public Pattern getLogTagRegex() {
        return logTagRegex;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public List<String> getAmpFallbackLogTags() {
        return ampFallbackLogTags;
    }

    @NotNull
    @Override
    public String toString() {
        return "WebViewEventsConfig{" +
                "mWebViewLoggingEnabled=" + loggingEnabled +
                ", mWebViewLogTagRegex=" + logTagRegex +
                ", mAmpFallbackLogTags=" + Arrays.toString(ampFallbackLogTags.toArray(new String[0])) +
                '}';
    }

    /**
     * Patterns are compared through pattern(), their source text only, so compile flags are
     * ignored. For example, "a" compiled with CASE_INSENSITIVE equals "a" compiled without it. The
     * lists are compared element by element with List.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WebViewEventsConfig that = (WebViewEventsConfig) o;
        return loggingEnabled == that.loggingEnabled &&
                Objects.equals(logTagRegex.pattern(), that.logTagRegex.pattern()) &&
                Objects.equals(ampFallbackLogTags, that.ampFallbackLogTags);
    }

    /**
     * Hashes the same three values that equals compares, using the regex source string, so equal
     * configs always produce equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(loggingEnabled, logTagRegex.pattern(), ampFallbackLogTags);
    }
}

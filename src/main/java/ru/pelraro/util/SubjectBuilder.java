/*
 * Builds reply and forward subjects by adding or counting "Re" and "Fwd" prefixes. forward and
 * reply rewrite the held subject in place and return the same builder, so calls can be chained.
 */
package ru.pelraro.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubjectBuilder {

    private String subject;

    /**
     * Each pattern matches a subject that starts either with a bracketed count such as "Fwd[2]: "
     * or with the plain prefix followed by a colon and a space.
     */
    private static final Pattern forwardPattern = Pattern.compile("^Fwd\\[(\\d+)\\]: .*|^Fwd: .*");
    private static final Pattern replyPattern = Pattern.compile("^Re\\[(\\d+)\\]: .*|^Re: .*");

    public SubjectBuilder(String subject) {
        this.subject = subject;
    }

    public SubjectBuilder forward() {
        subject = applyPrefix(subject, "Fwd", forwardPattern);
        return this;
    }

    public SubjectBuilder reply() {
        subject = applyPrefix(subject, "Re", replyPattern);
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public SubjectBuilder withSubjectIfEmpty(String newSubject) {
        // For a null or empty subject this returns a new builder holding newSubject; otherwise it
        // returns this builder unchanged.
        return TextUtils.isEmpty(subject) ? new SubjectBuilder(newSubject) : this;
    }

    public SubjectBuilder withEmptySubject(String newSubject) {
        return withSubjectIfEmpty(newSubject);
    }

    public SubjectBuilder withEmptySubjectPlaceholder(String newSubject) {
        return withSubjectIfEmpty(newSubject);
    }

    public SubjectBuilder addForwardPrefix() {
        return forward();
    }

    public SubjectBuilder addReplyPrefix() {
        return reply();
    }

    public SubjectBuilder asReply() {
        return reply();
    }

    public String build() {
        return getSubject();
    }

    private String applyPrefix(String originalSubject, String prefix, Pattern pattern) {
        // The subject must not be null here, because Pattern.matcher throws on null input.
        final Matcher matcher = pattern.matcher(originalSubject);
        if (matcher.matches()) {
            final boolean numericPrefixSupported = matcher.group(1) != null;
            // Postfix should be increased if present
            final int counter = numericPrefixSupported ? Integer.parseInt(matcher.group(1)) : 1;
            final String replaceRegexp = numericPrefixSupported ? prefix + "\\[\\d+\\]: " : prefix + ": ";
            // Examples: "Re: Hi" gives "Re[2]: Hi", "Re[3]: Hi" gives "Re[4]: Hi", and "Hi" gives
            // "Re: Hi". Only the first occurrence of the prefix is replaced.
            final String replacement = String.format("%s[%d]: ", prefix, counter + 1);
            return originalSubject.replaceFirst(replaceRegexp, replacement);
        } else {
            return String.format("%s: %s", prefix, originalSubject);
        }
    }
}

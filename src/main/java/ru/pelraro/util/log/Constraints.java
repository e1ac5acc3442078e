package ru.pelraro.util.log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Factory for text constraints that hide sensitive values in log messages. One kind replaces regex
 * matches. The other masks every occurrence of a literal value unless it stands inside one of its
 * allowed formats. Patterns are compiled once, when a constraint is created, so apply only has to
 * match, and both kinds compare equal by the text that defines them.
 */
public class Constraints {

    /**
     * What a hidden value is replaced with.
     */
    static final String MASK = "***";

    private Constraints() {
    }

    /**
     * Replaces every match of the regex; the replacement may refer to groups ("$1").
     */
    public static FilteringStrategy.Constraint newRegexpConstraint(String regex, String replacement) {
        // An invalid regex throws PatternSyntaxException here, when the constraint is created, not
        // while logging.
        return new RegexpConstraint(regex, replacement);
    }

    /**
     * Hides any value written in the given format, for example "token=abc" becomes "token=***".
     */
    public static FilteringStrategy.Constraint newParamNamedConstraint(Formats.ParamFormat format) {
        // Prefix and suffix are inserted as regex and captured as groups 1 and 2, so the
        // replacement keeps them and masks only the run of supported symbols in between. Because
        // of the "+", a prefix and suffix with no symbol between them are not matched.
        return new RegexpConstraint("(" + format.getPrefix() + ")" + format.getSupportedSymbols() + "+"
                + "(" + format.getSuffix() + ")", "$1" + MASK + "$2");
    }

    /**
     * The value may only appear written in one of the given formats; everywhere else it is a
     * violation and is hidden.
     */
    public static FilteringStrategy.Constraint newFormatViolationConstraint(String value, Formats.ParamFormat... formats) {
        return new FormatViolationConstraint(value, formats);
    }

    private static class RegexpConstraint implements FilteringStrategy.Constraint {

        private final Pattern mPattern;
        private final String mReplacement;

        RegexpConstraint(String regex, String replacement) {
            mPattern = Pattern.compile(regex);
            mReplacement = replacement;
        }

        @Override
        public String apply(String text) {
            // replaceAll scans the whole text, so every match is replaced, not just the first.
            return mPattern.matcher(text).replaceAll(mReplacement);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            RegexpConstraint that = (RegexpConstraint) o;
            // Compares the pattern source, since Pattern has no value equality of its own.
            return mPattern.pattern().equals(that.mPattern.pattern()) && mReplacement.equals(that.mReplacement);
        }

        @Override
        public int hashCode() {
            return 31 * mPattern.pattern().hashCode() + mReplacement.hashCode();
        }
    }

    private static class FormatViolationConstraint implements FilteringStrategy.Constraint {

        private final String mValue;
        /**
         * The value inside a format, with the format's prefix and suffix taken as regex.
         */
        private final List<Pattern> mAllowedPatterns = new ArrayList<>();
        /**
         * The value as getFormattedMsg writes it out.
         */
        private final List<String> mAllowedTexts = new ArrayList<>();

        FormatViolationConstraint(String value, Formats.ParamFormat... formats) {
            mValue = value;
            for (Formats.ParamFormat format : formats) {
                // The value is quoted so that its characters match literally, while prefix and
                // suffix stay regex. The groups are non-capturing because only the bounds of each
                // match are used.
                mAllowedPatterns.add(Pattern.compile("(?:" + format.getPrefix() + ")" + Pattern.quote(value)
                        + "(?:" + format.getSuffix() + ")"));
                mAllowedTexts.add(format.getFormattedMsg(value));
            }
        }

        @Override
        public String apply(String text) {
            // With an empty value, indexOf would keep returning the same index and the loop would
            // never end, so the text is returned unchanged; text without the value also skips the
            // range search.
            if (mValue.isEmpty() || !text.contains(mValue)) {
                return text;
            }
            List<int[]> allowedRanges = findAllowedRanges(text);
            StringBuilder result = new StringBuilder(text.length());
            int position = 0;
            // Occurrences are found left to right without overlap, since each next search starts
            // at the end of the last one; "aa" in "aaa" is found only at 0.
            int index = text.indexOf(mValue);
            while (index >= 0) {
                int end = index + mValue.length();
                // An occurrence is kept only if a single allowed range covers it entirely. Suppose
                // a format's pattern matches only "token=abc" in "token=abc id=abc". The first
                // "abc" (6 to 9) lies inside the range 0 to 9 and stays. The second (13 to 16) is
                // replaced, which gives "token=abc id=***".
                if (!isInside(allowedRanges, index, end)) {
                    // The text from the last copied position up to this occurrence is copied, then
                    // the mask; kept occurrences are copied later along with the text that follows
                    // them.
                    result.append(text, position, index).append(MASK);
                    position = end;
                }
                index = text.indexOf(mValue, end);
            }
            result.append(text, position, text.length());
            return result.toString();
        }

        private List<int[]> findAllowedRanges(String text) {
            List<int[]> ranges = new ArrayList<>();
            for (Pattern pattern : mAllowedPatterns) {
                Matcher matcher = pattern.matcher(text);
                while (matcher.find()) {
                    ranges.add(new int[]{matcher.start(), matcher.end()});
                }
            }
            for (String allowedText : mAllowedTexts) {
                int index = text.indexOf(allowedText);
                while (index >= 0) {
                    ranges.add(new int[]{index, index + allowedText.length()});
                    // The search goes on after the whole match, so the same occurrence is not
                    // added twice.
                    index = text.indexOf(allowedText, index + allowedText.length());
                }
            }
            return ranges;
        }

        private static boolean isInside(List<int[]> ranges, int start, int end) {
            for (int[] range : ranges) {
                if (range[0] <= start && end <= range[1]) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            FormatViolationConstraint that = (FormatViolationConstraint) o;
            // The patterns are left out of equality; only the value and the formatted texts are
            // compared.
            return mValue.equals(that.mValue) && mAllowedTexts.equals(that.mAllowedTexts);
        }

        @Override
        public int hashCode() {
            return 31 * mValue.hashCode() + mAllowedTexts.hashCode();
        }
    }
}

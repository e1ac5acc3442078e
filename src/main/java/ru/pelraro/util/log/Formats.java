/*
 * Builds ParamFormat objects that describe how a named parameter appears in text: as name=value in
 * URLs, as a quoted JSON field, or as a header name followed by a space. Each format gives a
 * prefix, a suffix and a full formatted string, and the base class supplies a character class for
 * values.
 */
package ru.pelraro.util.log;

import org.jetbrains.annotations.NotNull;

public class Formats {

    public static ParamFormat newUrlFormat(String paramName) {
        return new NamedParamUrlFormat(paramName);
    }

    public static ParamFormat newJsonFormat(String paramName) {
        return new NamedParamJsonFormat(paramName);
    }

    public static ParamFormat newHeaderFormat(String paramName) {
        return new HeaderFormat(paramName);
    }

    public static abstract class ParamFormat {

        public abstract String getPrefix();
        public abstract String getFormattedMsg(Object newVal);
        public abstract String getSuffix();

        /**
         * A regex character class that matches any one character except a double quote, semicolon,
         * ampersand, space or closing brace, the characters that end a value in these formats.
         */
        public String getSupportedSymbols() {
            // most wide interval
            return "[^\";& }]";
        }
    }

    private static class NamedParamUrlFormat extends ParamFormat {

        private final String mParamName;

        public NamedParamUrlFormat(String paramName) {
            mParamName = paramName;
        }

        @Override
        public String getPrefix() {
            // For name "token" and value 5, getFormattedMsg gives "token=5".
            return mParamName + "=";
        }

        @Override
        public String getFormattedMsg(Object newVal) {
            return getPrefix() + newVal + getSuffix();
        }

        @Override
        public String getSuffix() {
            return "";
        }
    }

    private static class NamedParamJsonFormat extends ParamFormat {

        private final String mParamName;

        public NamedParamJsonFormat(@NotNull String paramName) {
            mParamName = paramName;
        }

        @Override
        public String getPrefix() {
            // The prefix is a regex fragment in which \\s* allows whitespace around the colon, so
            // getFormattedMsg puts that pattern text literally before the value and the closing
            // quote.
            return "\"" + mParamName + "\"" + "\\s*:\\s*" + "\"";
        }

        @Override
        public String getFormattedMsg(Object newVal) {
            return getPrefix() + newVal + getSuffix();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            NamedParamJsonFormat that = (NamedParamJsonFormat) o;

            // Only JSON formats compare by parameter name; the URL and header formats keep
            // identity equality.
            return mParamName.equals(that.mParamName);
        }

        @Override
        public int hashCode() {
            return mParamName.hashCode();
        }

        @Override
        public String getSuffix() {
            return "\"";
        }
    }

    private static class HeaderFormat extends ParamFormat {

        private final String mHeaderName;

        public HeaderFormat(String headerName) {
            mHeaderName = headerName;
        }

        @Override
        public String getPrefix() {
            return mHeaderName + " ";
        }

        @Override
        public String getFormattedMsg(Object newVal) {
            // No suffix is appended here, and getSuffix returns an empty string anyway.
            return getPrefix() + newVal;
        }

        @Override
        public String getSuffix() {
            return "";
        }
    }
}

/*
 * Extracts one named cookie value from a Set-Cookie header value, using java.net.HttpCookie to
 * parse it.
 */
package ru.pelraro.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.HttpCookie;
import java.util.List;

/**
 * Reads cookies from Set-Cookie header values.
 */
public class CookieUtils {

    /**
     * The value of the named cookie set by the header value, or null when the header does not set
     * it or cannot be parsed. A header value may set several cookies separated by commas.
     */
    @Nullable
    public static String getCookieValue(@Nullable String setCookieHeader, @NonNull String cookieName) {
        if (setCookieHeader == null) {
            return null;
        }
        List<HttpCookie> cookies;
        try {
            // HttpCookie.parse throws IllegalArgumentException for a header it cannot parse, and
            // that case is reported as no cookie.
            cookies = HttpCookie.parse(setCookieHeader);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (HttpCookie cookie : cookies) {
            // Names are compared case-sensitively. When a header sets the same name twice, the
            // first matching cookie wins.
            if (cookieName.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }
}

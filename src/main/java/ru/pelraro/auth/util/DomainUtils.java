package ru.pelraro.auth.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DomainUtils {

    private static final Set<String> allowedDomains = new HashSet<String>() {{
        addAll(Arrays.asList("pelraro.ru", "corp.pelraro.ru", "bk.ru", "list.ru", "inbox.ru", "mail.ua"));
    }};

    /**
     * Returns true if the account domain is among the allowed ones
     * and false otherwise
     */
    public static boolean isAllowedAccount(String account) {
        // The comparison is exact and case-sensitive, and an account with no domain throws instead
        // of returning false.
        return allowedDomains.contains(requireDomain(account));
    }

    /**
     * True for an account of a domain other than the allowed ones; an account without a domain
     * is not excluded.
     */
    public static boolean isExcludedDomain(String account) {
        final String domain = extractDomain(account);
        return !TextUtils.isEmpty(domain) && !allowedDomains.contains(domain);
    }

    public static boolean isMyComAccount(String account) {
        final String domain = extractDomain(account);
        // Returns false, without throwing, when no domain can be extracted.
        return domain.equals("my.com");
    }

    /**
     * Requires an account string to have a non-empty domain
     */
    public static String requireDomain(String account) {
        final String domain = extractDomain(account);
        if (TextUtils.isEmpty(domain)) {
            throw new IllegalArgumentException("can't extract domain from account " + account);
        }
        return domain;
    }

    public static String extractDomain(String account) {
        final int i = account.indexOf("@");
        // The domain is everything after the first "@". A missing "@" or one at index 0 gives an
        // empty string, and "a@b@c" gives "b@c".
        return (i > 0) ? account.substring(i + 1) : "";
    }
}

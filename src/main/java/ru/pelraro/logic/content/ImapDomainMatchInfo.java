/*
 * Holds one domain string that provider records are matched by, with value equality and hashing on
 * that string. The static helpers derive a domain from an e-mail address and turn it into the
 * bracket-escaped pattern form.
 */
package ru.pelraro.logic.content;

public class ImapDomainMatchInfo {
    private final String domain;

    public ImapDomainMatchInfo(String domain) {
        this.domain = domain;
    }

    public static String extractDomain(String email) {
        String[] strings = email.split("@");
        return strings[strings.length - 1];
    }

    /**
     * The domain of the e-mail in the form the providers' domain-match patterns use, with each
     * dot as "[.]": "user@gmail.com" gives "gmail[.]com".
     */
    public static String toDomainPattern(String email) {
        return extractDomain(email).replace(".", "[.]");
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImapDomainMatchInfo that = (ImapDomainMatchInfo) o;
        // This is a null-safe comparison in which two null domains are equal. That agrees with
        // hashCode returning 0 for null.
        if (domain != null ? !domain.equals(that.domain) : that.domain != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return domain != null ? domain.hashCode() : 0;
    }
}

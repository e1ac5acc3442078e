/*
 * Holds one mailbox as a name, an address and a comment, and writes it back in RFC 822 style.
 * toString writes the name, then the comment in parentheses, then the address in angle brackets,
 * and skips each part that is null or empty. getDisplayName picks a readable label from the same
 * fields, and equals and hashCode compare all three fields.
 */
package ru.pelraro.utils.rfc822;

import android.text.TextUtils;

import ru.pelraro.utils.StringEscapeUtils;

public class Rfc822Token {
    private String name;
    private String address;
    private String comment;

    public Rfc822Token(String name, String address, String comment) {
        this.name = name;
        this.address = address;
        this.comment = comment;
    }

    /**
     * Returns the stored name after HTML unescaping; the field itself is left unchanged.
     */
    public String getEscapedName() {
        return StringEscapeUtils.unescapeHtml(name);
    }

    public String getAddress() {
        return address;
    }

    public String getComment() {
        return comment;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (name != null && name.length() != 0) {
            String quoted = quoteIfNeeded(name);
            sb.append(quoted);
            sb.append(' ');
        }

        if (comment != null && comment.length() != 0) {
            sb.append('(');
            String escaped = escapeComment(comment);
            sb.append(escaped);
            sb.append(") ");
        }

        if (address != null && address.length() != 0) {
            sb.append('<');
            sb.append(address);
            sb.append('>');
        }

        return sb.toString();
    }

    /**
     * Prefers the name, unescaped first as HTML and then as JSON, and next the raw address. When
     * both are empty it falls back to toString, which then holds only the comment part or is
     * empty.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(name)) {
            return StringEscapeUtils.unescapeJson(getEscapedName());
        }
        if (!TextUtils.isEmpty(address)) {
            return getAddress();
        }
        return toString();
    }

    /**
     * An empty name, or one made only of ASCII letters, digits and spaces, comes back unchanged.
     * The first other character, such as a comma, a dot or a non-ASCII letter, wraps the escaped
     * name in double quotes. A null name throws.
     */
    public static String quoteIfNeeded(String name) {
        int len = name.length();

        for (int i = 0; i < len; i++) {
            char c = name.charAt(i);
            if (('A' <= c && c <= 'Z') ||
                    ('a' <= c && c <= 'z') || (c == ' ') || ('0' <= c && c <= '9')) {
                continue;
            }
            return '"' + escapeQuotes(name) + '"';
        }
        return name;
    }

    public static String escapeQuotes(String s) {
        StringBuilder sb = new StringBuilder();
        int len = s.length();

        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\"') {
                sb.append('\\');
            }
            sb.append(c);
        }

        return sb.toString();
    }

    public static String escapeComment(String s) {
        int len = s.length();

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (c == '(' || c == ')' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }

        return sb.toString();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        if (name != null) {
            hash = 31 * hash + name.hashCode();
        }
        if (address != null) {
            hash = 31 * hash + address.hashCode();
        }
        if (comment != null) {
            hash = 31 * hash + comment.hashCode();
        }
        return hash;
    }

    /**
     * Null equals only null, so a null comment and an empty one differ; hashCode skips null
     * fields, which keeps the two methods consistent.
     */
    private static boolean equalsNullSafe(String one, String other) {
        return (one == null) ? (other == null) : one.equals(other);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Rfc822Token)) {
            return false;
        }
        Rfc822Token that = (Rfc822Token) other;
        return (equalsNullSafe(name, that.name) &&
                equalsNullSafe(address, that.address) &&
                equalsNullSafe(comment, that.comment));
    }
}

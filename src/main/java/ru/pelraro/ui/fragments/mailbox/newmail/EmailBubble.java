/*
 * Immutable pair of an address and the name shown for it; the one-argument constructor uses the
 * address as its own name.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

/**
 * One address shown as a bubble in an address field: the e-mail and the name shown for it (the
 * e-mail itself when no name is known).
 */
public class EmailBubble {

    public final String email;

    public final String name;

    public EmailBubble(String email) {
        this(email, email);
    }

    public EmailBubble(String email, String name) {
        this.email = email;
        this.name = name;
    }

    @Override
    public String toString() {
        // Debug text with both fields quoted, not meant for the address field.
        return "EmailBubble{email='" + email + "', name='" + name + "'}";
    }
}

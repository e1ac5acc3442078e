/*
 * Holds the parsed recipient tokens for the To, Cc and Bcc fields, the input that
 * EmailAddressesValidator checks. The constructor keeps the given list references rather than
 * copies, so later changes to those lists show through the getters.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.utils.rfc822.Rfc822Token;

public class EmailAddresses {
    @NotNull
    private final List<Rfc822Token> to;
    @NotNull
    private final List<Rfc822Token> cc;
    @NotNull
    private final List<Rfc822Token> bcc;

    public EmailAddresses(@NotNull List<Rfc822Token> to, @NotNull List<Rfc822Token> cc, @NotNull List<Rfc822Token> bcc) {
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
    }

    @NotNull
    public List<Rfc822Token> getTo() {
        return to;
    }

    @NotNull
    public List<Rfc822Token> getCc() {
        return cc;
    }

    @NotNull
    public List<Rfc822Token> getBcc() {
        return bcc;
    }
}

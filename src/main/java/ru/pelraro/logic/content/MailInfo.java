/*
 * Turns a contact or a raw RFC 822 address string into an immutable pair of address and display
 * name, either of which may be null. fromString keeps only the first parsed token and falls back
 * to the address when that token has no name.
 */
package ru.pelraro.logic.content;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;

public class MailInfo {

    @Nullable
    private final String address;
    @Nullable
    private final String displayName;

    /**
     * Copies email and name from the contact as they are, with no parsing or fallback.
     */
    @NonNull
    public static MailInfo fromContact(@NonNull MetaContact contact) {
        return new MailInfo(contact.getEmail(), contact.getName());
    }

    @NonNull
    public static MailInfo fromString(@Nullable String mail) {
        Rfc822Token token = parseFirstToken(mail);
        return new MailInfo(token.getAddress(), pickDisplayName(token));
    }

    /**
     * Null, empty or unparseable input yields a token with all parts null, so fromString returns
     * both fields null instead of throwing. Any addresses after the first in a list are dropped.
     */
    @NonNull
    private static Rfc822Token parseFirstToken(@Nullable String mail) {
        Rfc822Token token;
        if (!TextUtils.isEmpty(mail)) {
            Rfc822Token[] tokens = Rfc822Tokenizer.parse(mail);
            token = tokens.length > 0 ? tokens[0] : new Rfc822Token(null, null, null);
        } else token = new Rfc822Token(null, null, null);
        return token;
    }

    /**
     * Uses the escaped name, or the address when the name is null or empty, so a bare address
     * fills both fields with the same string.
     */
    private static String pickDisplayName(@NonNull Rfc822Token token) {
        String address;
        address = token.getEscapedName();
        if (TextUtils.isEmpty(address)) address = token.getAddress();
        return address;
    }

    private MailInfo(@Nullable String address, @Nullable String displayName) {

        this.address = address;
        this.displayName = displayName;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }
}

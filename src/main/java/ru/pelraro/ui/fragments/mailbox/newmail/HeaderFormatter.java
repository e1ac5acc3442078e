/*
 * Renders header pieces for either a plain-text editor or an HTML view. EDIT_TEXT returns text
 * unchanged and breaks lines with "\n". HTML_VIEW escapes text, breaks lines with "<br/>" and
 * turns each address into a mailto link.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.text.TextUtils;

import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;

public enum HeaderFormatter {
    EDIT_TEXT {
        @Override
        public String newLineSequence() {
            return "\n";
        }

        @Override
        public String formatAddress(String address) {
            return address;
        }

        @Override
        public String formatSubject(String subject) {
            return subject;
        }
    },
    HTML_VIEW {
        @Override
        public String newLineSequence() {
            return "<br/>";
        }

        // Only the first parsed address is used. If the name is non-empty and differs from the
        // address, the result is the escaped name, a space and the link. Otherwise it is the link
        // alone. Input that parses to no tokens comes back escaped as it was given.
        @Override
        public String formatAddress(String address) {
            Rfc822Token token = parseToken(address);
            if (token == null) {
                return encodeHtml(address);
            }
            if (!TextUtils.isEmpty(token.getEscapedName()) && !TextUtils.equals(token.getEscapedName(), token.getAddress())) {
                return encodeHtml(token.getEscapedName()) + " " + createMailtoLink(token);
            }
            return createMailtoLink(token);
        }

        @Override
        public String formatSubject(String subject) {
            return encodeHtml(subject);
        }

        private Rfc822Token parseToken(String address) {
            Rfc822Token[] tokens = Rfc822Tokenizer.parse(address);
            if (tokens.length > 0) {
                return tokens[0];
            }
            return null;
        }

        // The escaped address fills both the href and the link text. An empty address gives "", so
        // a token that has only a name renders as nothing on this path.
        private String createMailtoLink(Rfc822Token token) {
            String address = "";
            if (!TextUtils.isEmpty(token.getAddress())) {
                String encodedAddress = encodeHtml(token.getAddress());
                address = "<a href=\"mailto:" + encodedAddress + "\">" + encodedAddress + "</a>";
            }
            return address;
        }
    };

    private static String encodeHtml(String text) {
        return TextUtils.htmlEncode(text);
    }

    public abstract String newLineSequence();

    public abstract String formatAddress(String address);

    public abstract String formatSubject(String subject);
}

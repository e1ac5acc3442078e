/*
 * Parses an RFC 822 address list once, at construction, into three values: the first token's name,
 * every token's address, and a comma-joined concise display text. Null or empty input is parsed as
 * empty text. All fields are final, and the getters only read them.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.text.TextUtils;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;

public class ParsedAddress implements Serializable {

    final String mName;
    final List<String> mEmails;
    final String mAddressConcise;

    public ParsedAddress(String addressString) {
        if (TextUtils.isEmpty(addressString)) {
            addressString = "";
        }
        Rfc822Token[] tokens = Rfc822Tokenizer.parse(addressString);
        // With no tokens, the whole input becomes the name, and both the address list and the
        // concise text stay empty.
        if (tokens.length == 0) {
            mName = addressString;
        } else {
            String name = tokens[0].getEscapedName();
            mName = (name == null) ? "" : name;
        }

        mEmails = new ArrayList<>();

        final List<String> addressConciseValues = new ArrayList<>();
        for (Rfc822Token token : tokens) {
            String escapedName = token.getEscapedName();
            String address = token.getAddress();
            // Each token's address is added as returned, empty ones included, so getEmails can
            // hold empty entries.
            mEmails.add(address);
            // Each token contributes its name if present, else its address, else nothing. For
            // example, "Ann <a@x>, b@y" gives "Ann, b@y".
            if (!TextUtils.isEmpty(escapedName)) {
                addressConciseValues.add(escapedName);
            } else {
                if (!TextUtils.isEmpty(address)) {
                    addressConciseValues.add(address);
                }
            }
        }
        mAddressConcise = TextUtils.join(", ", addressConciseValues);
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        List<String> emails = getEmails();
        return emails.isEmpty() ? "" : emails.get(0);
    }

    public List<String> getEmails() {
        return mEmails;
    }

    public String getAddrsConcise(Context context) {
        // Empty concise text is replaced by a localized placeholder string.
        if (TextUtils.isEmpty(mAddressConcise)) {
            return context.getString(R.string.from_is_empty_in_list);
        } else {
            return mAddressConcise;
        }
    }

}

/*
 * Answers "/profile/domain" with the domain part of the current login name, as extracted by
 * ImapDomainMatchInfo.
 */
package ru.pelraro.logic.markdown.parser;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.content.ImapDomainMatchInfo;
import ru.pelraro.logic.markdown.variable.StringVariable;
import ru.pelraro.logic.markdown.variable.Variable;

public class CurrentDomainParser extends RegexParserWithContext {

    public CurrentDomainParser(Context context) {
        super("/profile/domain", context);
    }

    @Nullable
    @Override
    protected Variable parseMatcher(Matcher matcher) {
        final Account account = getAccount();
        if (account != null) {
            final String domain = ImapDomainMatchInfo.extractDomain(account.name);
            return new StringVariable(domain);
        } else {
            // With no current login the result is an empty string rather than null, so the
            // composite search stops here and the variable renders as empty text.
            return new StringVariable("");
        }
    }
}

/*
 * Filters MailboxProfile objects by the domain extracted from each profile's login, which must
 * fully match the pattern. A null pattern accepts every profile, and evaluate casts its argument
 * to MailboxProfile.
 */
package ru.pelraro.ui.auth;

import androidx.annotation.Nullable;

import java.util.regex.Pattern;

import org.apache.commons.collections4.Predicate;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.ImapDomainMatchInfo;

public class MailboxDomainRegexpPredicate implements Predicate {
    @Nullable
    private Pattern mPattern;

    public MailboxDomainRegexpPredicate(@Nullable Pattern pattern) {
        mPattern = pattern;
    }

    @Override
    public boolean evaluate(Object object) {
        return matchesProfile((MailboxProfile)object);
    }

    public boolean matchesProfile(MailboxProfile profile) {
        return mPattern == null || mPattern.matcher(ImapDomainMatchInfo.extractDomain(profile.getLogin())).matches();
    }
}

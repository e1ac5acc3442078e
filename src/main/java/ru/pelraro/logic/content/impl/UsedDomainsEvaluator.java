/*
 * Maps a profile's login to its mail domain for analytics, reporting only domains in the allowed
 * set and "other" for the rest. A null set, a null profile or a login that is not exactly one
 * "@"-separated pair returns null and sets the flag read by isDomainUnknown.
 */
package ru.pelraro.logic.content.impl;

import java.util.Set;

import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.MailboxProfile;

public class UsedDomainsEvaluator implements LogEvaluator<MailboxProfile> {

    private final Set<String> allowedDomains;
    private boolean domainUnknown;

    public UsedDomainsEvaluator(Set<String> allowedDomains) {
        this.allowedDomains = allowedDomains;
    }

    @Override
    public String evaluate(MailboxProfile profile) {
        if (allowedDomains == null || profile == null) {
            this.domainUnknown = true;
            return null;
        }
        String login = profile.getLogin();
        if (login != null) {
            String[] loginSplit = login.split("@");
            if (loginSplit.length == 2) {
                String domain = loginSplit[1];
                return allowedDomains.contains(domain) ? domain : "other";
            }
        }
        this.domainUnknown = true;
        return null;
    }

    public boolean isDomainUnknown() {
        return domainUnknown;
    }
}

/*
 * Maps a mailbox profile to its transport type's enum name for analytics. A null profile yields an
 * empty string and sets a flag that callers read through isNullProfile to drop the event.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.MailboxProfile;

public class TransportTypeEvaluator implements LogEvaluator<MailboxProfile> {

    private boolean nullProfile;

    @Override
    public String evaluate(MailboxProfile profile) {
        if (profile == null) {
            nullProfile = true;
            return "";
        }
        return profile.getTransportType().name();
    }

    public boolean isNullProfile() {
        return nullProfile;
    }
}

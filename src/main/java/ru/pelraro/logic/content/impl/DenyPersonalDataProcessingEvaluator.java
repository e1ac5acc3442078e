/*
 * Turns a mailbox profile into "true" or "false" for its deny-personal-data-processing flag,
 * giving "false" for a null profile, and remembers whether the last profile formatted was null for
 * isProfileNull.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.MailboxProfile;

public class DenyPersonalDataProcessingEvaluator implements LogEvaluator<MailboxProfile> {
    private boolean wasProfileNull;

    @Override
    public String format(MailboxProfile arg) {
        wasProfileNull = arg == null;
        return wasProfileNull ? String.valueOf(false) : String.valueOf(arg.isDenyPersonalDataProcessing());
    }

    public boolean isProfileNull() {
        return wasProfileNull;
    }
}

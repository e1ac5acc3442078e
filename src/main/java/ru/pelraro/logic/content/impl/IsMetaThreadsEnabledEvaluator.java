/*
 * Formats a mailbox profile as "true" when ThreadPreferenceActivity reports meta threads enabled
 * for it, else "false"; a null profile gives "false" without that lookup, and isProfileNull
 * reports whether the last profile was null.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class IsMetaThreadsEnabledEvaluator implements LogEvaluator<MailboxProfile> {
    private final Context context;
    private boolean wasProfileNull;

    public IsMetaThreadsEnabledEvaluator(Context context) {
        this.context = context;
    }

    @Override
    public String format(MailboxProfile arg) {
        wasProfileNull = arg == null;
        return !wasProfileNull && ThreadPreferenceActivity.isMetaThreadEnabled(context, arg) ? "true" : "false";
    }

    public boolean isProfileNull() {
        return wasProfileNull;
    }
}

/*
 * Works like the per-profile evaluator but ignores its string argument and looks up the current
 * mailbox's profile from CommonDataManager on every call; a null profile gives "false", and
 * isProfileNull reports whether that happened on the last call.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

public class IsMetaThreadsEnabledForCurrentAccountEvaluator implements LogEvaluator<String> {
    private final Context context;
    private boolean wasProfileNull;

    public IsMetaThreadsEnabledForCurrentAccountEvaluator(Context context) {
        this.context = context;
    }

    @Override
    public String format(String arg) {
        MailboxProfile profile = CommonDataManager.getInstance(context).getCurrentMailbox().getProfile();
        wasProfileNull = profile == null;
        return !wasProfileNull && ThreadPreferenceActivity.isMetaThreadEnabled(context, profile) ? "true" : "false";
    }

    public boolean isProfileNull() {
        return wasProfileNull;
    }
}

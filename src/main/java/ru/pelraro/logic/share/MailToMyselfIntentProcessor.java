package ru.pelraro.logic.share;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.utils.rfc822.Rfc822Token;

/**
 * Processes a shared intent as a mail to oneself: whatever the intent carries, the mail is
 * addressed to the login of the current mailbox.
 */
public class MailToMyselfIntentProcessor extends MailIntentProcessor {

    private final Context context;

    public MailToMyselfIntentProcessor(Context context, NewMailParameters.Builder builder, AppIntentHandler cantProcessHandler) {
        super(builder, cantProcessHandler);
        this.context = context;
    }

    @Override
    public NewMailParameters process(Intent intent) {
        NewMailParameters.Builder builder = getBuilder();
        NewMailParameters parameters = super.process(intent);
        MailboxContext mailbox = CommonDataManager.getInstance(context).getCurrentMailbox();
        MailboxProfile profile = mailbox != null ? mailbox.getProfile() : null;
        if (profile == null) {
            return parameters;
        }
        // Null name and comment give a token holding the bare address only.
        builder.to(Collections.singletonList(new Rfc822Token(null, profile.getLogin(), null).toString()));
        return builder.build();
    }
}

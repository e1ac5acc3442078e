/*
 * Loads message bodies for one thread's mails that have no content yet. The mails are picked by
 * SelectBodylessMailsInThreadIdAccessibleFolders, built from the login and the thread id, and
 * BaseBodiesPrefetch does the per-message loading.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.cmd.fs.GlideParamsProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;

public class BodiesInThreadPrefetch extends BaseBodiesPrefetch {

    private final String threadId;

    public BodiesInThreadPrefetch(Context context, GlideParamsProvider glideParamsProvider,
                                  MailboxContext mailboxContext, String threadId) {
        super(context, glideParamsProvider, mailboxContext, new SelectBodylessMailsInThreadIdAccessibleFolders(context,
                new SelectMessagesInThreadDbCmd.Params(mailboxContext.getProfile().getLogin(), threadId, 20)));
        this.threadId = threadId;
    }

    @NotNull
    @Override
    protected List<MailMessage> extractMails(@NotNull Object response) {
        AsyncDbHandler.CommonResponse<MailMessage, ?> commonResponse = (AsyncDbHandler.CommonResponse<MailMessage, ?>) response;
        // A response that carries an exception is treated like one with no items, giving an empty
        // list so that no body is loaded. The item list itself is returned without a copy; the
        // base class copies it into its own queue.
        if (!commonResponse.hasException() && commonResponse.getItems() != null) {
            return commonResponse.getItems();
        } else {
            return Collections.emptyList();
        }
    }
}

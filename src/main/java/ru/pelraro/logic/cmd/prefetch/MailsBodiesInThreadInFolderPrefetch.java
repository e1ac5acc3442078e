/*
 * Prefetches bodies for mails picked by SelectNewBodylessMailsInThreadInFolderCmd, passing that
 * query, the context and the Glide parameter provider to BaseBodiesPrefetch.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.cmd.fs.GlideParamsProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;

public class MailsBodiesInThreadInFolderPrefetch extends BaseBodiesPrefetch {

    public MailsBodiesInThreadInFolderPrefetch(Context context,
                                               GlideParamsProvider paramsProvider,
                                               MailboxContext mailboxContext) {
        super(context, paramsProvider, mailboxContext, new SelectNewBodylessMailsInThreadInFolderCmd(context, mailboxContext));
    }

    @NotNull
    @Override
    protected List<MailMessage> extractMails(@NotNull Object result) {
        // Casts the query result straight to a mail list without copying it.
        return (List<MailMessage>) result;
    }
}

/*
 * Loads message bodies for the current folder's mails that have no content yet, reusing
 * BaseBodiesPrefetch for the per-message loading and image saving.
 */
package ru.pelraro.logic.cmd.prefetch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.fs.GlideParamsProvider;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "BodiesPrefetch", logLevel = Level.I)
public class BodiesInFolderPrefetch extends BaseBodiesPrefetch {

    public BodiesInFolderPrefetch(CommonDataManager dataManager, GlideParamsProvider glideParamsProvider,
                                  MailboxContext mailboxContext) {
        // The selection gets the folder id from the mailbox context, and the base class queues it
        // at construction.
        super(dataManager.getApplication(), glideParamsProvider, mailboxContext, new SelectMailsWithoutContentInFolderFromDb(
                dataManager.getApplication(), mailboxContext, mailboxContext.getFolderId()));
    }

    @NotNull
    @Override
    protected List<MailMessage> extractMails(@NotNull Object response) {
        AsyncDbHandler.CommonResponse<MailMessage, ?> commonResponse = (AsyncDbHandler.CommonResponse<MailMessage, ?>) response;
        // Copies the items, using an empty list when they are absent, then sorts the copy with
        // UnreadFirstMailsComparator built from getMailboxId(); the sorted order is the order in
        // which bodies are loaded.
        List<MailMessage> list = new ArrayList<>(commonResponse.getItems() == null ? Collections.<MailMessage>emptyList() : commonResponse.getItems());
        Collections.sort(list, new UnreadFirstMailsComparator(getMailboxId()));
        return list;
    }
}

/*
 * Prefetches attachments of mails found by a SelectMailsWithAttachmentsInThreadInFolder query. It
 * hands that query to BaseAttachmentsPrefetch and turns the query's raw result into a mail list.
 */
package ru.pelraro.logic.cmd.prefetch;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MailsAttachInThreadsInFolderPrefetch", logLevel = Level.V)
public class MailsAttachInThreadsInFolderPrefetch extends BaseAttachmentsPrefetch<SelectMailsWithAttachmentsInThreadInFolder> {

    public MailsAttachInThreadsInFolderPrefetch(CommonDataManager dataManager,
                                                MailboxContext mailboxContext) {
        super(dataManager, mailboxContext, new SelectMailsWithAttachmentsInThreadInFolder(mailboxContext, dataManager.getApplication()));
    }

    @NonNull
    @Override
    public <T> List<MailMessage> extractMails(@NonNull T result) {
        // Assumes the result is a List of MailMessage and returns a mutable copy, so the caller
        // can change it without touching the query result.
        return new ArrayList<>((List<MailMessage>) result);
    }
}

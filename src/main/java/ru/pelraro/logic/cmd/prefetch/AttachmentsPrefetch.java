/*
 * Prefetches attachments across the mailbox: BaseAttachmentsPrefetch runs a mailbox-wide selection
 * of mails with attachments, and this class turns its response into the list of mails to download.
 */
package ru.pelraro.logic.cmd.prefetch;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AttachmentsPrefetch", logLevel = Level.V)
public class AttachmentsPrefetch extends BaseAttachmentsPrefetch<SelectMailsWithAttachmentsFromDb> {

    public AttachmentsPrefetch(CommonDataManager dataManager, MailboxContext mailboxContext) {
        super(dataManager, mailboxContext, new SelectMailsWithAttachmentsFromDb(dataManager.getApplication(), mailboxContext));
    }

    @NonNull
    @Override
    public List<MailMessage> extractMails(@NonNull Object response) {
        AsyncDbHandler.CommonResponse<MailMessage, ?> commonResponse = (AsyncDbHandler.CommonResponse<MailMessage, ?>) response;
        // Always returns a new ArrayList, empty when the response has no items, so the base class
        // can wrap and consume it without touching the response.
        return new ArrayList<>(commonResponse.getItems() == null ? Collections.<MailMessage>emptyList() : commonResponse.getItems());
    }
}

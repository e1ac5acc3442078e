/*
 * Prefetches attachments for the mails of one thread. It hands BaseAttachmentsPrefetch a database
 * selection of that thread's mails with attachments, built from the profile login and the thread
 * id, and turns the selection's response into the list of mails whose attachments are downloaded.
 */
package ru.pelraro.logic.cmd.prefetch;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AttachmentsInThreadPrefetch", logLevel = Level.V)
public class AttachmentsInThreadPrefetch extends BaseAttachmentsPrefetch<SelectMailsWithAttachmentsInThreadFromDb> {

    public AttachmentsInThreadPrefetch(CommonDataManager dataManager, MailboxContext mailboxContext, String threadId) {
        super(dataManager, mailboxContext, new SelectMailsWithAttachmentsInThreadFromDb(dataManager.getApplication(),
                new SelectMessagesInThreadDbCmd.Params(mailboxContext.getProfile().getLogin(), threadId, 20)));
    }

    @NonNull
    @Override
    public List<MailMessage> extractMails(@NonNull Object response) {
        // The cast assumes the selection answers with a CommonResponse of MailMessage. A response
        // without items gives an immutable empty list; otherwise the result is a fresh copy that
        // the caller may change.
        AsyncDbHandler.CommonResponse<MailMessage, ?> commonResponse = (AsyncDbHandler.CommonResponse<MailMessage, ?>) response;
        if (commonResponse.getItems() != null) {
            return new ArrayList<>(commonResponse.getItems());
        }
        return Collections.emptyList();
    }
}

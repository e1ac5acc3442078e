/*
 * Merges the messages of one mail thread into the mail table. The delegate selects stored messages
 * by thread id, leaving out a fixed set of folder ids. Before each merge, a stored message with no
 * subject, snippet, sender or recipients and a null or normal priority is refilled from the
 * incoming message while keeping its own thread id and folder id. The parent delegate then
 * continues the merge.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.MailPriority;

public class MergeThreadMessages extends MergeMailItems<String> {

    public MergeThreadMessages(Context context, Params<String> params) {
        super(context, params);
    }

    @Override
    protected ContentMerger.ContentMergerDelegate<String, MailMessage> createDelegate(Dao<MailMessage, Integer> dao) {
        Dao<MailThreadRepresentation, Integer> mailThreadDao = getDao(MailThreadRepresentation.class);
        Dao<MailThread, Integer> mailThreadContainerDao = getDao(MailThread.class);
        return new MergerDelegate(dao, getContentDao(), mailThreadDao, mailThreadContainerDao,
                getParams().getAccount(), getParams().getContainerId());
    }

    static class MergerDelegate extends MailsMergerDelegate {
        /**
         * The params' container id, matched exactly against mail_thread_id in baseSelection.
         */
        private String mailThreadId;

        public MergerDelegate(Dao<MailMessage, Integer> mailsDao,
                              Dao<MailMessageContent, Integer> contentDao,
                              Dao<MailThreadRepresentation, Integer> mailThreadDao,
                              Dao<MailThread, Integer> mailThreadContainerDao,
                              String account,
                              String mailThreadId) {
            super(mailsDao, contentDao, mailThreadDao, mailThreadContainerDao, account, null, null);
            this.mailThreadId = mailThreadId;
        }

        @Override
        public void beforeMerge(MailMessage currentMessage, MailMessage updatedMessage, int mailType) {
            // Only messages whose descriptive fields are all empty are refilled, so a stored
            // message with, for example, just a subject set keeps its own fields.
            if (hasStoredContent(currentMessage)) {
                // Thread id and folder id are saved first because mapFrom can overwrite them with
                // the incoming message's values.
                String messageThreadId = currentMessage.getMailThreadId();
                long folderId = currentMessage.getFolderId();
                currentMessage.mapFrom(updatedMessage, currentMessage);
                // keep the thread and folder the message belongs to
                currentMessage.setMailThreadId(messageThreadId);
                currentMessage.setFolderId(folderId);
            }
            // The parent's beforeMerge runs on the refilled message in both cases.
            super.beforeMerge(currentMessage, updatedMessage, mailType);
        }

        private boolean hasStoredContent(MailMessage currentMessage) {
            // True only when all five checks hold: empty subject and snippet, null or NORMAL
            // priority, and null from and to.
            return TextUtils.isEmpty(currentMessage.getSubject())
                    && TextUtils.isEmpty(currentMessage.getSnippet())
                    && (currentMessage.getPriority() == null || currentMessage.getPriority() == MailPriority.NORMAL)
                    && currentMessage.getFrom() == null
                    && currentMessage.getTo() == null;
        }

        @NotNull
        @Override
        Where<MailMessage, Integer> baseSelection() throws SQLException {
            final Where<MailMessage, Integer> where = getDao().queryBuilder().where();
            // Each folder clause is a separate not-equal joined by AND, so a message in any of the
            // five listed folders is excluded from the selection.
            return where
                    .eq("mail_thread_id", mailThreadId)
                    .and().ne("mFolder", 500009L)
                    .and().ne("mFolder", 500001L)
                    .and().ne("mFolder", 500006L)
                    .and().ne("mFolder", 950L)
                    .and().ne("mFolder", 500002L);
        }
    }
}

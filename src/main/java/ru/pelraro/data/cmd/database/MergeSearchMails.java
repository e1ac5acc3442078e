/*
 * Merges a chunk of search result mails through the parent chunk merge and then builds the list to
 * return. For each incoming mail it looks up the stored row by id and account and returns that row
 * with the author copied from the incoming mail, or the incoming mail itself when no row exists.
 * The success flag from the parent and this list are wrapped in Result.
 */
package ru.pelraro.data.cmd.database;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "MergeSearchMails")
public class MergeSearchMails extends MergeChunkToDb<MergeChunkToDb.Params<MailMessage>, MailMessage, Integer> {

    private static final Log log = Log.getLog(MergeSearchMails.class);

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    protected ContentMerger.ContentMergerDelegate<String, MailMessage> createDelegate(Dao<MailMessage, Integer> dao) {
        return new SearchMailsMergerDelegate(dao);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) {
        // The parent's response payload is read as a Boolean success flag; the lookups below run
        // whether or not that merge succeeded.
        boolean success = (Boolean) super.execute(dao).getPayload();
        List<MailMessage> mailMessages = getParams().getItems();
        List<MailMessage> existingMessages = new ArrayList<MailMessage>();
        for (MailMessage mailMessage : mailMessages) {
            MailMessage outdatedMessage = findExistingMessage(mailMessage.getId(), mailMessage.getAccountName());
            // If no stored row is found, the incoming object is returned as is; the output list
            // keeps the input order and size.
            if (outdatedMessage == null) {
                existingMessages.add(mailMessage);
            } else {
                log.d("MailMessage found in DB, id = " + mailMessage.getId() + ", account = " + mailMessage.getAccountName());
                // Only the author is carried over from the incoming mail; every other field comes
                // from the stored row.
                outdatedMessage.setAuthor(mailMessage.getAuthor());
                existingMessages.add(outdatedMessage);
            }
        }
        return new AsyncDbHandler.CommonResponse<MailMessage, Integer>(new Result(success, existingMessages));
    }

    private MailMessage findExistingMessage(String messageId, String accountName) {
        Dao<MailMessage, Integer> dao = getDao(MailMessage.class);
        try {
            return dao.queryBuilder().where().eq("_id", messageId).and().eq("account", accountName).queryForFirst();
        } catch (SQLException e) {
            log.e("SQLException", e);
            return null;
        }
    }

    protected MergeSearchMails() {
        super(null, null, null);
    }

    public static class Result {
        private final boolean success;
        private final List<MailMessage> messages;

        public Result(boolean success, List<MailMessage> messages) {
            this.success = success;
            this.messages = messages;
        }
    }
}

/*
 * Collects the distinct senders of a chosen set of messages and thread representations within one
 * account. execute gathers two kinds of MailItem: messages picked by id and account, and the
 * representations in the given folder whose threads match the given thread ids and account. It
 * then puts each item's getFrom() value into a hash set, so a sender repeated across items is kept
 * once, and returns that set in a database response. Params groups the account, the folder and
 * both id lists, with value equality over all four. The command runs on the "DATABASE" executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class GetUniqueSendersByIdsDbCmd extends DatabaseCommandBase<GetUniqueSendersByIdsDbCmd.Params, MailMessage, Integer> {

    public GetUniqueSendersByIdsDbCmd(Context context, Params contentParams) {
        super(context, MailMessage.class, contentParams);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> messageDao) throws SQLException {
        // Duplicates collapse through the equals and hashCode of whatever getFrom returns; the
        // set's iteration order need not follow the order of the items.
        Set set = new HashSet<>();
        List<? extends MailItem> items = collectMailItems();
        for (MailItem item : items) {
            set.add(item.getFrom());
        }
        return new AsyncDbHandler.CommonResponse<MailMessage, Integer>(set);
    }

    @NonNull
    private List<? extends MailItem> collectMailItems() throws SQLException {
        // Messages come first and representations second, but the order does not change the result
        // because the senders end up in a set.
        List<MailItem> items = new ArrayList<>();
        items.addAll(loadMessages());
        items.addAll(loadThreadRepresentations());
        return items;
    }

    @NonNull
    private List<MailMessage> loadMessages() throws SQLException {
        QueryBuilder<MailMessage, Integer> messagesQuery = this.<MailMessage, Integer>getDao(MailMessage.class).queryBuilder();
        // Message ids are matched against the _id column and only within the given account, so an
        // id belonging to another account finds nothing.
        messagesQuery.where()
                .eq("account", getParams().getAccountName())
                .and()
                .in("_id", getParams().getMessageIds());
        return messagesQuery.query();
    }

    @NonNull
    private List<MailThreadRepresentation> loadThreadRepresentations() throws SQLException {
        QueryBuilder<MailThread, Integer> threadQuery = this.<MailThread, Integer>getDao(MailThread.class).queryBuilder();
        // The subquery picks thread rows whose _id is among the given thread ids in this account.
        // It selects only the id column, so its values can be compared with mail_thread below.
        threadQuery.selectColumns("id").where()
                .in("_id", getParams().getThreadIds())
                .and()
                .eq("account", getParams().getAccountName());
        QueryBuilder<MailThreadRepresentation, Integer> threadRepresentations = this.<MailThreadRepresentation, Integer>getDao(MailThreadRepresentation.class).queryBuilder();
        // Only representations in the given folder are loaded, so a matching thread with no
        // representation there contributes no sender.
        threadRepresentations.where()
                .eq("folder_id", getParams().getFolderId())
                .and()
                .in("mail_thread", threadQuery);
        return threadRepresentations.query();
    }

    public static class Params {

        private final String accountName;
        private final long folderId;
        private final List<String> messageIds;
        private final List<String> threadIds;

        public Params(String accountName, long folderId, List<String> messageIds, List<String> threadIds) {
            this.accountName = accountName;
            this.folderId = folderId;
            this.messageIds = messageIds;
            this.threadIds = threadIds;
        }

        public String getAccountName() {
            return accountName;
        }

        public long getFolderId() {
            return folderId;
        }

        public List<String> getMessageIds() {
            return messageIds;
        }

        public List<String> getThreadIds() {
            return threadIds;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass is compared rather than using instanceof, so an instance of a subclass
            // never equals a plain Params.
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // The id lists are compared element by element in order, so the same ids in a
            // different order make two Params unequal.
            return folderId == params.folderId &&
                    Objects.equals(accountName, params.accountName) &&
                    Objects.equals(messageIds, params.messageIds) &&
                    Objects.equals(threadIds, params.threadIds);
        }

        @Override
        public int hashCode() {
            // Objects.hash combines the same four fields that equals compares, so equal Params
            // always have equal hashes; the long folder id is boxed for this.
            return Objects.hash(accountName, folderId, messageIds, threadIds);
        }
    }
}

/*
 * Collects the distinct local ids of the messages or threads in one folder and account that have
 * pending changes, using a raw SQL template picked by IdType. Params bundles the mailbox context,
 * the folder id and the IdType. The constructor takes the entity class from that IdType, so the
 * DAO passed to execute matches the table the template reads. execute fills the template with the
 * folder id and the escaped login, runs it, and returns the first column of each row as a String
 * array.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.logic.content.MailboxContext;

public class SelectDirtyIdsInFolder<T, ID> extends DatabaseCommandBase<SelectDirtyIdsInFolder.Params<T>, T, ID> {

    public SelectDirtyIdsInFolder(Context context, Params<T> params) {
        // The DAO type comes from the IdType's entity class, so params and its IdType must be
        // non-null before construction.
        super(context, params.getIdType().getEntityClass(), params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<T, ID> execute(Dao<T, ID> dbHandler) throws SQLException {
        String login = getParams().getMailboxContext().getProfile().getLogin();
        // The login is inlined into a quoted SQL literal, so quotes are doubled
        String safeLogin = login == null ? null : login.replace("'", "''");
        // Both templates take the folder id as the first argument and the login as the second.
        // THREAD_IDS names the login first, so it uses positional specifiers (%1$s, %2$s) to keep
        // this argument order.
        List<String[]> result = dbHandler.queryRaw(String.format(getParams().getIdType().getQuery(), getParams().getFolderId(),
                safeLogin)).getResults();
        // The HashSet drops duplicate ids, so the array does not keep the query's row order.
        Set<String> values = new HashSet<String>();
        for (String[] params : result) {
            // Only column 0 is kept; for MESSAGE_IDS that is `_id`, and the second selected column
            // `id` is ignored.
            values.add(params[0]);
        }
        String[] array = new String[values.size()];
        values.toArray(array);
        return new AsyncDbHandler.CommonResponse<T, ID>(array);
    }

    public static class Params<T> {
        private final MailboxContext mailboxContext;
        private final long folderId;
        private final IdType<T> idType;

        public Params(MailboxContext mailboxContext, long folderId, IdType<T> idType) {
            this.mailboxContext = mailboxContext;
            this.folderId = folderId;
            this.idType = idType;
        }

        public MailboxContext getMailboxContext() {
            return mailboxContext;
        }

        public long getFolderId() {
            return folderId;
        }

        public IdType<T> getIdType() {
            return idType;
        }
    }

    /**
     * Each IdType pairs an entity class with its SQL template; the private constructor limits
     * instances to the two constants below.
     */
    public static class IdType<T> {
        public static final IdType<MailMessage> MESSAGE_IDS = new IdType<MailMessage>(MailMessage.class,
                "SELECT `_id`,`id` FROM `mail_message` WHERE ((`mFolder` = %s AND `account` = '%s' ) AND `changes` <> 0 ) ");
        /**
         * A thread counts as dirty when any of its representations in the folder has nonzero
         * changes; EXISTS links them through mail_thread.id.
         */
        public static final IdType<MailThread> THREAD_IDS = new IdType<MailThread>(MailThread.class,
                "SELECT `_id` FROM `mail_thread` WHERE (`account` = '%2$s' AND EXISTS (SELECT * FROM `mail_thread_representation` WHERE ((`folder_id` = %1$s AND `changes` <> 0) AND `mail_thread` = mail_thread.id)))");
        private final Class<T> entityClass;
        private final String query;

        private IdType(Class<T> entityClass, String query) {
            this.entityClass = entityClass;
            this.query = query;
        }

        public Class<T> getEntityClass() {
            return entityClass;
        }

        public String getQuery() {
            return query;
        }
    }
}

/*
 * Collects sender addresses for a set of thread ids, for the address book match in
 * GetEmailsInAddressbookBase. It draws on two sources: messages of the account in the given folder
 * that belong to those threads, and the MailThreadRepresentation entries of the matching
 * MailThread rows of the account. Both feed one set, so an address found in both places appears
 * once.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

public class GetEmailsInAddressbookByThreadsIds extends GetEmailsInAddressbookBase<GetEmailsInAddressbookByThreadsIds.Params> {


    public GetEmailsInAddressbookByThreadsIds(Context context, GetEmailsInAddressbookByThreadsIds.Params params) {
        super(context, params);
    }

    @Override
    protected Set<String> loadEmails(Dao<MailMessage, Integer> dao, String... ids) throws SQLException {
        final Set<String> emails = new HashSet<String>();
        final QueryBuilder<MailMessage, Integer> builder = dao.queryBuilder();
        // A message must match the account, the folderId from Params, and one of the thread ids in
        // mail_thread_id.
        builder.where()
                .eq("account", getParams().getAccount()).and()
                .eq("mFolder", getParams().folderId).and()
                .in("mail_thread_id", (Object[]) ids);

        final List<MailMessage> items = builder.query();
        // The thread lookup uses a second DAO obtained from getDao and is filtered only by thread
        // _id and account, not by folder.
        final QueryBuilder<MailThread, ?> threadBuilder = getDao(MailThread.class).queryBuilder();
        threadBuilder.where()
                .in("_id", (Object[]) ids).and()
                .eq("account", getParams().getAccount());
        final List<MailThread> thread = threadBuilder.query();
        for (MailThread mailThread : thread) {
            // Each representation goes through extractSenderName like a message, so its From
            // header is reduced to the bare address.
            for (MailThreadRepresentation representation : mailThread.getMailThreadRepresentations()) {
                emails.add(extractSenderName(representation));
            }
        }
        for (MailMessage mailMessage : items) {
            emails.add(extractSenderName(mailMessage));
        }
        return emails;
    }

    public static class Params extends GetEmailsInAddressbookBase.Params {

        /**
         * The folder that limits the message query; it takes part in equals and hashCode.
         */
        private final long folderId;

        public Params(String account, long folderId, String... ids) {
            super(account, ids);
            this.folderId = folderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // super.equals compares the account and ids first; params that differ only in folder
            // are then told apart by the folderId check.
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            return folderId == params.folderId;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the 64-bit folder id into an int by XOR of its high and low halves, as
            // Long.hashCode does; for example, folderId 1 adds 1 to 31 times the base hash.
            result = 31 * result + (int) (folderId ^ (folderId >>> 32));
            return result;
        }
    }
}

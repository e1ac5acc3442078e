/*
 * Collects sender addresses from stored messages chosen by _id within one account, for the address
 * book match in GetEmailsInAddressbookBase. It runs on the DATABASE executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class GetEmailsInAddressbookByMailIds extends GetEmailsInAddressbookBase<GetEmailsInAddressbookBase.Params> {

    public GetEmailsInAddressbookByMailIds(Context context, GetEmailsInAddressbookBase.Params params) {
        super(context, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("DATABASE");
    }

    @Override
    protected Set<String> loadEmails(Dao<MailMessage, Integer> dao, String... ids) throws SQLException {
        final Set<String> emails = new HashSet<String>();
        // The ids are cast to Object[] so in() receives them as separate values rather than as one
        // array argument.
        final List<MailMessage> items = dao.queryBuilder()
                .where()
                .eq("account", getParams().getAccount())
                .and()
                .in("_id", (Object[]) ids)
                .query();

        for (MailMessage item : items) {
            // Each sender is reduced to its bare address; several messages from the same address
            // add one entry to the set.
            emails.add(extractSenderName(item));
        }
        return emails;
    }
}

/*
 * Picks the oldest saved outgoing message that is ready to send and whose account still exists on
 * the device and is not deleted. Rows are filtered by a list of excluded states chosen at
 * construction and ordered by ascending id. The matching rows are counted, then one is loaded with
 * its HTML and plain-text heavy columns through the inherited loadParams.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public class SelectFirstSendMessagePersistParamsCmd
        extends LoadSendMessagePersistParamsCmd<Void> {

    /**
     * States that a row must not have in order to be picked; set once by the constructor.
     */
    private final List<SendMessageState> excludedStates;

    public SelectFirstSendMessagePersistParamsCmd(Context context) {
        this(context, false);
    }

    /**
     * With applyErrorStatusFilter true, rows in BAD_MESSAGE_ERROR, NO_AUTH_ERROR and SERVER_ERROR
     * are skipped as well. With false, only EDIT, SENDING_EXCEPTION_ERROR and OUTDATED are
     * skipped, so rows in those three error states can be picked again.
     */
    public SelectFirstSendMessagePersistParamsCmd(Context context, boolean applyErrorStatusFilter) {
        super(context, null);
        if (applyErrorStatusFilter) {
            excludedStates = Arrays.asList(SendMessageState.EDIT, SendMessageState.SENDING_EXCEPTION_ERROR,
                    SendMessageState.BAD_MESSAGE_ERROR, SendMessageState.NO_AUTH_ERROR,
                    SendMessageState.SERVER_ERROR, SendMessageState.OUTDATED);
        } else {
            excludedStates = Arrays.asList(SendMessageState.EDIT,
                    SendMessageState.SENDING_EXCEPTION_ERROR, SendMessageState.OUTDATED);
        }
    }

    @NonNull
    @Override
    protected List<SendMessageHeavyColumns> getHeavyColumns() {
        return Arrays.asList(SendMessageHeavyColumns.HTML, SendMessageHeavyColumns.PLAIN_TEXT);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> execute(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        QueryBuilder<SendMessagePersistParamsImpl, Long> builder = dao.queryBuilder().orderBy("id", true);
        Where<SendMessagePersistParamsImpl, Long> where = builder.where()
                .notIn("state", excludedStates);
        // The count uses the same filter before loading, so it includes the row that is returned;
        // for example, three eligible rows give remains 3, with the lowest-id row as params.
        int remains = (int) where.countOf();
        SendMessagePersistParamsImpl params = loadParams(dao, where);
        // If no row matched, or its login has no live account, a response built from 0 is returned
        // instead, with no params passed.
        if (params != null && hasActiveAccount(params.getLogin())) {
            return new AsyncDbHandler.CommonResponse<>(params, remains);
        }
        return new AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long>(0);
    }

    /**
     * Scans the accounts of the type given by the literal. accEmail is accepted only on an exact,
     * case-sensitive name match that MailboxProfile does not report as deleted. With no accounts
     * the result is false.
     */
    private boolean hasActiveAccount(String accEmail) {
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(getContext());
        Account[] accounts = accountManager.getAccountsByType("com.my.mail");
        for (Account account : accounts) {
            if (account.name.equals(accEmail) && !MailboxProfile.isAccountDeleted(accountManager, accEmail)) {
                return true;
            }
        }
        return false;
    }
}

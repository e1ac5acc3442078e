/*
 * Selects the thread representations of one account whose changes bits overlap a given mask.
 * Threads are picked through the subquery from getThreadIdsQuery, and a raw bitwise comparison
 * filters the changes column. Params supplies the login and the mask and defines equality over
 * both.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ChangesBitmask;

public class SelectLocalChangedThreadsDbCmd extends BaseThreadsDbCmd<SelectLocalChangedThreadsDbCmd.Params> {

    public SelectLocalChangedThreadsDbCmd(Context context, Params params) {
        super(context, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> execute(Dao<MailThreadRepresentation, Integer> dbHandler)
            throws SQLException {
        int collectiveChangesMask = getParams().changesMask.getBits();
        List<MailThreadRepresentation> items = dbHandler.queryBuilder().where().in("mail_thread",
                getThreadIdsQuery(getParams().accountLogin)).and().rawComparison("changes", String.format(Locale.US, " & %d <> ", collectiveChangesMask), 0).query();
        return new AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer>(items);
    }

    public static class Params {
        private final String accountLogin;
        private final ChangesBitmask changesMask;

        public Params(String accountLogin, ChangesBitmask changesMask) {
            this.accountLogin = accountLogin;
            this.changesMask = changesMask;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Params params = (Params) o;

            // Both fields must be non-null, since equals and hashCode dereference them.
            return changesMask.equals(params.changesMask) && accountLogin.equals(params.accountLogin);
        }

        @Override
        public int hashCode() {
            int result = accountLogin.hashCode();
            // The mask contributes its raw bit value rather than its own hashCode.
            result = 31 * result + changesMask.getBits();
            return result;
        }
    }
}

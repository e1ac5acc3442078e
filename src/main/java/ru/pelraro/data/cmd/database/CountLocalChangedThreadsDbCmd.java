/*
 * Counts the thread representations that carry any change bits (changes not zero) and whose
 * mail_thread is among one account's thread ids. Those ids come from the inherited subquery for
 * the login in params. The long count is narrowed to int for the response.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThreadRepresentation;

public class CountLocalChangedThreadsDbCmd extends BaseThreadsDbCmd<CountLocalChangedThreadsDbCmd.Params> {

    protected CountLocalChangedThreadsDbCmd() {
        super(null, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> execute(Dao<MailThreadRepresentation, Integer> template) throws SQLException {
        final long count = template.queryBuilder()
                .where()
                .ne("changes", 0)
                .and()
                .in("mail_thread", getThreadIdsQuery(getParams().accountLogin))
                .countOf();
        return new AsyncDbHandler.CommonResponse<>((int)count);
    }

    /**
     * Equality and hash code depend on the login alone.
     */
    public static class Params {
        private String accountLogin;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Params params = (Params) o;

            return accountLogin.equals(params.accountLogin);

        }

        @Override
        public int hashCode() {
            return accountLogin.hashCode();
        }
    }
}

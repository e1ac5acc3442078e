/*
 * Sets or clears flag bits in the "changes" column of thread representations within one folder.
 * The update is limited to threads of one account whose _id is in the given list, and optionally
 * to newsletter rows only. A subquery selects the matching MailThread "id" values, and a single
 * UPDATE on MailThreadRepresentation filters on folder_id and on mail_thread being in that
 * subquery. The number of updated rows is returned. Params is an immutable value holder with
 * value-based equals and hashCode.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

public class UpdateThreadsMaskCommand extends DatabaseCommandBase<UpdateThreadsMaskCommand.Params, MailThread, Integer> {

    public UpdateThreadsMaskCommand(Context context, Params params) {
        super(context, MailThread.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThread, Integer> execute(Dao<MailThread, Integer> dao) throws SQLException {
        return new AsyncDbHandler.CommonResponse<>(updateThreadMask(dao));
    }

    private int updateThreadMask(Dao<MailThread, Integer> dao) throws SQLException {
        QueryBuilder<MailThread, Integer> subSubQuery = dao.queryBuilder();
        // The subquery matches on "_id" but returns the "id" column, because mail_thread in the
        // representation table is compared against "id".
        subSubQuery.selectColumns("id")
                .where()
                .in("_id", getParams().getIds())
                .and()
                .eq("account", getParams().getAccount());

        Dao<MailThreadRepresentation, Integer> threadRepsDao = getDao3(MailThreadRepresentation.class);
        UpdateBuilder<MailThreadRepresentation, Integer> updateBuilder = threadRepsDao.updateBuilder();
        Where<MailThreadRepresentation, Integer> where =
                updateBuilder.where()
                        .eq("folder_id", getParams().getFolderId())
                        .and()
                        .in("mail_thread", subSubQuery);
        // The newsletter filter is added to the same Where, so it narrows the folder and thread
        // filter rather than replacing it.
        if (getParams().isNewsletterOnly()) {
            where.and().eq("is_newsletter", true);
        }
        // The column is set from an SQL expression built over its current value, the mask and the
        // flag value, so it is computed per row inside the database.
        updateBuilder.updateColumnExpression("changes", buildChangesExpression());
        return updateBuilder.update();
    }

    private String buildChangesExpression() {
        // This builds only the expression text; the mask selects which bits are touched and
        // flagValue decides whether they are set or cleared.
        return BaseThreadsAndMailsDbCmd.buildFlagExpression("changes", getParams().getMask(), getParams().getFlagValue());
    }

    public static class Params {
        private final String account;
        private final long folderId;
        private final int mask;
        private final List<String> ids;
        private final boolean flagValue;
        private final boolean newsletterOnly;

        public Params(String account, int mask, String[] ids, long folderId,
                      boolean flagValue, boolean newsletterOnly) {
            this.account = account;
            this.mask = mask;
            // Arrays.asList returns a fixed-size list backed by the array, so later writes to the
            // caller's array show through; a null array throws NullPointerException.
            this.ids = Arrays.asList(ids);
            this.folderId = folderId;
            this.flagValue = flagValue;
            this.newsletterOnly = newsletterOnly;
        }

        public String getAccount() {
            return account;
        }

        public int getMask() {
            return mask;
        }

        public List<String> getIds() {
            return ids;
        }

        public long getFolderId() {
            return folderId;
        }

        public boolean getFlagValue() {
            return flagValue;
        }

        public boolean isNewsletterOnly() {
            return newsletterOnly;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;
            Params params = (Params) o;
            // ids is compared element by element in order, so ["a","b"] and ["b","a"] make unequal
            // Params.
            return mask == params.mask &&
                    folderId == params.folderId &&
                    flagValue == params.flagValue &&
                    newsletterOnly == params.newsletterOnly &&
                    Objects.equals(account, params.account) &&
                    Objects.equals(ids, params.ids);
        }

        @Override
        public int hashCode() {
            return Objects.hash(account, mask, ids, folderId, flagValue, newsletterOnly);
        }
    }
}

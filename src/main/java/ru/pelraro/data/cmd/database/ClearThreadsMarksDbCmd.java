/*
 * Clears selected change bits on a set of thread representations with a single UPDATE.
 * createUpdateBuilder sets the changes column to its own value ANDed with the inverted mask, and
 * updateMarks limits the update to rows whose _id is in the params' thread ids. Subclasses add
 * columns to the same statement by overriding createUpdateBuilder. The response holds the number
 * of rows updated.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ChangesBitmask;

public class ClearThreadsMarksDbCmd extends BaseThreadsDbCmd<ClearThreadsMarksDbCmd.Params> {

    public ClearThreadsMarksDbCmd(Context context, Params params) {
        super(context,params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> execute(Dao<MailThreadRepresentation, Integer> template) throws SQLException {
        final int count = updateMarks(template);
        return new AsyncDbHandler.CommonResponse<>(count);
    }

    private int updateMarks(Dao<MailThreadRepresentation, Integer> template) throws SQLException {
        final UpdateBuilder<MailThreadRepresentation, Integer> builder = createUpdateBuilder(template);
        final Where<MailThreadRepresentation, Integer> where = builder.where();
        where.in("_id", getParams().threadIds);
        return builder.update();
    }

    /**
     * Example: mask bits 0b0101 (5) invert to -6, so a stored changes of 0b0111 (7) becomes 7 & -6
     * = 0b0010 (2). Locale.US keeps the printed number, often negative, in plain ASCII digits.
     */
    protected UpdateBuilder<MailThreadRepresentation, Integer> createUpdateBuilder(Dao<MailThreadRepresentation, Integer> template) throws SQLException {
        final UpdateBuilder<MailThreadRepresentation, Integer> builder = template.updateBuilder();
        // clears the given change bits, keeps the others
        final int changesBitsMask = ~getParams().changesBitmask.getBits();
        builder.updateColumnExpression("changes",
                String.format(Locale.US, "%s & %d", builder.escapeColumnName("changes"), changesBitsMask));
        return builder;
    }


    /**
     * equals and hashCode use the id set and the mask, so params naming the same ids in any order
     * compare equal.
     */
    public static class Params {
        private final Collection<Integer> threadIds;
        private final ChangesBitmask changesBitmask;

        public Params(Collection<Integer> threadIds, ChangesBitmask changesBitmask) {
            // Copying into a HashSet removes duplicate ids.
            this.threadIds = new HashSet<>(threadIds);
            this.changesBitmask = changesBitmask;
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

            return threadIds.equals(params.threadIds) && changesBitmask.equals(params.changesBitmask);

        }

        @Override
        public int hashCode() {
            int result = threadIds.hashCode();
            result = 31 * result + changesBitmask.hashCode();
            return result;
        }
    }
}

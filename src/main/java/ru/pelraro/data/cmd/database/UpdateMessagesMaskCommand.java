/*
 * Sets one flag bit in the changes column of the given messages within the login's account,
 * optionally only for newsletter rows, in a single update statement. The returned response carries
 * the number of updated rows.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;

import ru.pelraro.data.entities.MailMessage;

public class UpdateMessagesMaskCommand
        extends DatabaseCommandBase<UpdateMessagesMaskCommand.Params, MailMessage, Integer> {

    /**
     * Holds the login, bit index, message ids and flags for one mask update.
     */
    public static class Params {

        private final String login;
        private final int bitIndex;
        private final String[] messageIds;
        private final boolean needUpdateBitmask;
        private final boolean newsletter;

        public Params(String login, int bitIndex, String[] messageIds,
                      boolean needUpdateBitmask, boolean newsletter) {
            this.login = login;
            this.bitIndex = bitIndex;
            // The ids are cloned so changes to the caller's array do not alter the params.
            this.messageIds = messageIds.clone();
            this.needUpdateBitmask = needUpdateBitmask;
            this.newsletter = newsletter;
        }

        public String getLogin() {
            return login;
        }

        public int getBitIndex() {
            return bitIndex;
        }

        public boolean isNewsletter() {
            return newsletter;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Params)) {
                return false;
            }
            Params params = (Params) o;
            // Ids are compared by content through Arrays.equals.
            return bitIndex == params.bitIndex && needUpdateBitmask == params.needUpdateBitmask
                    && newsletter == params.newsletter &&
                    Objects.equals(login, params.login) &&
                    Arrays.equals(messageIds, params.messageIds);
        }

        @Override
        public int hashCode() {
            // The array is hashed apart from the other fields, because Objects.hash would hash it
            // by identity.
            return Objects.hash(login, bitIndex, needUpdateBitmask, newsletter) *
                    31 + Arrays.hashCode(messageIds);
        }
    }

    public UpdateMessagesMaskCommand(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) throws SQLException {
        int updatedRows = updateMask(dao);
        return new AsyncDbHandler.CommonResponse<>(updatedRows);
    }

    /**
     * Matches rows by id and account, and with the newsletter flag also requires is_newsletter to
     * be true.
     */
    private int updateMask(Dao<MailMessage, Integer> dao) throws SQLException {
        UpdateBuilder<MailMessage, Integer> updateBuilder = dao.updateBuilder();
        Where<MailMessage, Integer> where = updateBuilder.where()
                .in("_id", (Object[]) getParams().messageIds)
                .and()
                .eq("account", getParams().getLogin());
        if (getParams().isNewsletter()) {
            where.and()
                    .eq("is_newsletter", true);
        }
        updateBuilder.updateColumnExpression("changes", buildMaskExpression());
        return updateBuilder.update();
    }

    /**
     * Builds the SQL expression that sets the chosen bit in the changes column.
     */
    private String buildMaskExpression() {
        return BaseThreadsAndMailsDbCmd.buildFlagExpression(
                "changes", getParams().getBitIndex(), true);
    }

}

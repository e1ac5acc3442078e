/*
 * Updates one stored send-message row in two steps. An ORMLite UpdateBuilder sets its state. A
 * hand-built SQL UPDATE then writes the error message, and the error status id when one is given.
 * Both statements target the row through Params.getRowId(). Only the state update's row count is
 * returned.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public class ChangeMessagePersistParamsStateCmd extends DatabaseCommandBase<
        ChangeMessagePersistParamsStateCmd.Params,
        SendMessagePersistParamsImpl,
        Long> {

    public ChangeMessagePersistParamsStateCmd(Context context, Params params) {
        super(context, SendMessagePersistParamsImpl.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> execute(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        UpdateBuilder<SendMessagePersistParamsImpl, Long> builder = dao.updateBuilder();
        // idEq matches the entity id column, the same row the raw query targets through `id`.
        builder.where().idEq(getParams().getRowId());
        builder.updateColumnValue("state", getParams().getState());
        // This count becomes the response; the row count of the raw update below is discarded.
        int result = builder.update();

        // The raw update runs on every call, even when errorMessage is null, as with the
        // two-argument Params. Example: with idStatus null the statement is UPDATE
        // `send_message_persist_parameters` SET `sending_error_message`=? WHERE `id`=?, bound to
        // {errorMessage, rowId}.
        StringBuilder queryBuilder = new StringBuilder()
                .append("UPDATE `").append("send_message_persist_parameters").append("` SET `")
                .append("sending_error_message").append("`=?");
        // The optional clause must be added before WHERE so that its placeholder precedes the id
        // placeholder.
        queryBuilder = appendErrorStatusClause(queryBuilder);
        queryBuilder.append(" WHERE `id`=?");

        // getUpdateArgs applies the same emptiness test as appendErrorStatusClause, so
        // placeholders and arguments always line up: two with no idStatus, three with one.
        dao.updateRaw(queryBuilder.toString(), getUpdateArgs());
        return new AsyncDbHandler.CommonResponse<>(result);
    }

    private StringBuilder appendErrorStatusClause(StringBuilder queryBuilder) {
        // Covers both null and "" idStatus; in either case _id_error_status is left untouched.
        if (TextUtils.isEmpty(getParams().getIdStatus())) {
            return queryBuilder;
        }

        queryBuilder.append(", `");
        queryBuilder.append("_id_error_status");
        queryBuilder.append("`=?");
        return queryBuilder;
    }

    /**
     * Argument order mirrors the SQL: error message, then the status if present, then the row id
     * as a string.
     */
    private String[] getUpdateArgs() {
        String rowId = String.valueOf(getParams().getRowId());
        return TextUtils.isEmpty(getParams().getIdStatus())
                ? new String[] {getParams().getErrorMessage(), rowId}
                : new String[] {getParams().getErrorMessage(), getParams().getIdStatus(), rowId};
    }

    /**
     * Immutable value object. equals and hashCode cover all four fields, with null-safe
     * comparisons.
     */
    public static class Params {
        private final Long rowId;
        private final SendMessageState state;
        private final String errorMessage;
        private final String idStatus;

        /**
         * Leaves errorMessage and idStatus null, so the command writes only the state and the
         * error message column, with no status clause.
         */
        public Params(Long rowId, SendMessageState state) {
            this(rowId, state, null, null);
        }

        public Params(Long rowId, SendMessageState state, String errorMessage, String idStatus) {
            this.rowId = rowId;
            this.state = state;
            this.errorMessage = errorMessage;
            this.idStatus = idStatus;
        }

        public SendMessageState getState() {
            return state;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public Long getRowId() {
            return rowId;
        }

        public String getIdStatus() {
            return idStatus;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;

            Params params = (Params) o;

            if (state != params.state) {
                return false;
            }
            if (errorMessage != null
                    ? !errorMessage.equals(params.errorMessage)
                    : params.errorMessage != null) {
                return false;
            }
            if (idStatus != null
                    ? !idStatus.equals(params.idStatus)
                    : params.idStatus != null) {
                return false;
            }
            return rowId != null ? rowId.equals(params.rowId) : params.rowId == null;

        }

        @Override
        public int hashCode() {
            // Uses the standard 31-multiplier combination over the same four fields that equals
            // compares, keeping the two consistent.
            int result = state != null ? state.hashCode() : 0;
            result = 31 * result + (errorMessage != null ? errorMessage.hashCode() : 0);
            result = 31 * result + (idStatus != null ? idStatus.hashCode() : 0);
            result = 31 * result + (rowId != null ? rowId.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Params{" +
                    "mState=" + state +
                    ", mErrorMessage='" + errorMessage + '\'' +
                    ", mIdStatus='" + idStatus + '\'' +
                    ", mRowId=" + rowId +
                    '}';
        }
    }

}

/*
 * Base for commands that change one column of the AttachMoney rows with a given transaction id.
 * execute lets the subclass add its SET clause through applyUpdate, then restricts the update to
 * tr_id, runs it and returns the number of rows changed. Params pairs the transaction id with the
 * value the subclass writes.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

public abstract class UpdateAttachMoney<P> extends DatabaseCommandBase<UpdateAttachMoney.Params<P>, AttachMoney, String> {

    public UpdateAttachMoney(Context context, Params<P> params) {
        super(context, AttachMoney.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AttachMoney, String> execute(Dao<AttachMoney, String> dao) throws SQLException {
        UpdateBuilder<AttachMoney, String> builder = dao.updateBuilder();
        // Subclasses only set columns; the WHERE clause is always added here, so an update never
        // reaches rows of other transactions.
        applyUpdate(builder);
        builder.where()
                .eq("tr_id", getParams().getTrId());
        return new AsyncDbHandler.CommonResponse<>(builder.update());
    }

    protected abstract void applyUpdate(UpdateBuilder<AttachMoney, String> builder) throws SQLException;

    /**
     * trId must be non-null because equals and hashCode dereference it; value may be null.
     */
    public static class Params<P> {

        private final String trId;
        private final P value;

        public Params(String trId, P value) {
            this.trId = trId;
            this.value = value;
        }

        public String getTrId() {
            return trId;
        }

        public P getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (!trId.equals(params.trId)) return false;
            return value != null ? value.equals(params.value) : params.value == null;

        }

        @Override
        public int hashCode() {
            int result = trId.hashCode();
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }

    }
}

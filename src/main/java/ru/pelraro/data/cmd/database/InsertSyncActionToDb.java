/*
 * Queues a sync action by inserting a new PendingSyncAction built from the Params type, item id,
 * payload and urgency. The response carries the created entity along with the insert count. Params
 * is a plain value holder with equals and hashCode defined over all four fields.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Objects;

import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.logic.content.sync.SyncActionType;

public class InsertSyncActionToDb extends DatabaseCommandBase<InsertSyncActionToDb.Params, PendingSyncAction, Integer> {

    public InsertSyncActionToDb(Context context, Params params) {
        super(context, PendingSyncAction.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PendingSyncAction, Integer> execute(Dao<PendingSyncAction, Integer> dao) throws SQLException {
        // A new entity is built on every run, so running the same Params twice yields two rows.
        PendingSyncAction op = new PendingSyncAction(
                getParams().getType(),
                getParams().getItemId(),
                getParams().getPayload(),
                getParams().isUrgent()
        );
        // create, not createOrUpdate, so this always inserts. The same op object is then put in
        // the response.
        int res = dao.create(op);
        return new AsyncDbHandler.CommonResponse<>(op, res);
    }

    public static class Params {
        private SyncActionType type;
        private int itemId;
        private String payload;
        private boolean urgent;

        /**
         * This constructor leaves urgent at its default of false.
         */
        public Params(SyncActionType type, int itemId, String payload) {
            this.type = type;
            this.itemId = itemId;
            this.payload = payload;
        }

        public Params(SyncActionType type, int itemId, String payload, boolean urgent) {
            // Chains to the three-argument constructor, then sets urgency, so both constructors
            // fill type, item id and payload the same way.
            this(type, itemId, payload);
            this.urgent = urgent;
        }

        public SyncActionType getType() {
            return type;
        }

        public int getItemId() {
            return itemId;
        }

        public String getPayload() {
            return payload;
        }

        public boolean isUrgent() {
            return urgent;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass comparison means an instance of a Params subclass never equals a plain
            // Params, even with identical fields.
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // type is compared with ==, which works as an identity check when SyncActionType is an
            // enum.
            return itemId == params.itemId &&
                    urgent == params.urgent &&
                    type == params.type &&
                    Objects.equals(payload, params.payload);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, itemId, payload, urgent);
        }
    }
}

/*
 * Sets the settings_synced flag on every MailboxProfile whose _id is in a given collection, using
 * one UPDATE built from Params, and reports the number of rows changed.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.data.entities.MailboxProfile;

public class UpdateAccountSyncStatus extends DatabaseCommandBase<UpdateAccountSyncStatus.Params, MailboxProfile, String> {

    public UpdateAccountSyncStatus(Context context, @NonNull Params params) {
        super(context, MailboxProfile.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> execute(Dao<MailboxProfile, String> dao) throws SQLException {
        // One statement covers all ids through an IN clause instead of one update per profile; the
        // returned count is the number of rows that clause matched.
        UpdateBuilder<MailboxProfile, String> builder = dao.updateBuilder();
        builder.updateColumnValue("settings_synced", getParams().isSynced())
                .where().in("_id", getParams().getIds());

        int result = builder.update();
        return new AsyncDbHandler.CommonResponse<>(result);
    }

    /**
     * Value object carrying the ids to match and the flag to write.
     */
    public static class Params {
        private final Collection<String> mIds;
        private final boolean mIsSynced;

        public Params(@NonNull Collection<String> ids, boolean isSynced) {
            mIds = ids;
            mIsSynced = isSynced;
        }

        @NonNull
        public Collection<String> getIds() {
            return mIds;
        }

        public boolean isSynced() {
            return mIsSynced;
        }

        /**
         * Params compare by the flag and by the id collection's own equals, so two lists holding
         * the same ids in a different order are not equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Params params = (Params) o;

            if (mIsSynced != params.mIsSynced) {
                return false;
            }
            return mIds != null ? mIds.equals(params.mIds) : params.mIds == null;

        }

        @Override
        public int hashCode() {
            // Combines the same two fields as equals, which keeps hashCode consistent with it.
            int result = mIds != null ? mIds.hashCode() : 0;
            result = 31 * result + (mIsSynced ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Params{" +
                    "mIds=" + mIds +
                    ", mIsSynced=" + mIsSynced +
                    '}';
        }
    }
}

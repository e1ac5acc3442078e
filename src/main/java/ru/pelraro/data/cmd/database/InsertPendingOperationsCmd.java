/*
 * Stores one pending-operation row per given name, with every row sharing the same account,
 * timestamp and send-immediately flag taken from Params. execute walks the name array, creates or
 * updates each PendingOperation through the supplied DAO and adds up the rows changed, so the
 * response holds that total. Params is an immutable value holder that compares the names by
 * content.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;

import ru.pelraro.data.entities.PendingOperation;

public class InsertPendingOperationsCmd extends DatabaseCommandBase<InsertPendingOperationsCmd.Params, PendingOperation, Integer> {

    public InsertPendingOperationsCmd(Context context, Params params) {
        super(context, PendingOperation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PendingOperation, Integer> execute(Dao<PendingOperation, Integer> dao) throws SQLException {
        String[] names = getParams().getNames();
        // Sum of getNumLinesChanged over all names. For example, two names that are both new add 1
        // + 1 = 2. An empty array skips the loop and reports 0.
        int linesChanged = 0;
        for (String name : names) {
            // createOrUpdate means a row whose id already exists is updated rather than inserted
            // again.
            linesChanged += dao.createOrUpdate(new PendingOperation(
                    getParams().getAccountName(),
                    getParams().getTimestamp(),
                    name,
                    getParams().isSendImmediately())
            ).getNumLinesChanged();
        }
        return new AsyncDbHandler.CommonResponse<>(linesChanged);
    }

    public static class Params {
        /**
         * Cloned on the way in and on the way out, so a caller editing its own array cannot change
         * the names a command will write.
         */
        private final String[] names;
        private final String accountName;
        private final long timestamp;
        private final boolean sendImmediately;

        public Params(String[] names, String accountName, long timestamp, boolean sendImmediately) {
            // A null names array fails here with a NullPointerException, before any command is
            // built.
            this.names = names.clone();
            this.accountName = accountName;
            this.timestamp = timestamp;
            this.sendImmediately = sendImmediately;
        }

        public String[] getNames() {
            return names.clone();
        }

        public String getAccountName() {
            return accountName;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public boolean isSendImmediately() {
            return sendImmediately;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;
            Params params = (Params) o;
            // Arrays.equals compares the name arrays element by element rather than by reference,
            // so two Params built from equal arrays are equal.
            return timestamp == params.timestamp
                    && sendImmediately == params.sendImmediately
                    && Arrays.equals(names, params.names)
                    && Objects.equals(accountName, params.accountName);
        }

        @Override
        public int hashCode() {
            int result = Objects.hash(accountName, timestamp, sendImmediately);
            // Folds the content hash of the names into the hash of the other fields, which keeps
            // hashCode consistent with equals' content comparison of the array.
            result = 31 * result + Arrays.hashCode(names);
            return result;
        }
    }
}

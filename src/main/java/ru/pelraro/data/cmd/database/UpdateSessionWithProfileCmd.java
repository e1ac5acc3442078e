/*
 * Saves a mailbox profile keyed by its login on the DATABASE executor. If a row already exists for
 * that login, the profile keeps that row's order number and overwrites the row. Otherwise it is
 * inserted with an order number one past the last profile in sorted order. A SQLException is
 * logged and returned inside the response instead of being thrown.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateSessionWithProfileCmd")
public class UpdateSessionWithProfileCmd extends DatabaseCommandBase<MailboxProfile, MailboxProfile, String> {
    private static final Log log = Log.getLog(UpdateSessionWithProfileCmd.class);

    public UpdateSessionWithProfileCmd(Context context, MailboxProfile params) {
        super(context, MailboxProfile.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> execute(Dao<MailboxProfile, String> dao) throws SQLException {
        try {
            List<MailboxProfile> profiles = dao.queryForAll();
            // Sorting uses MailboxProfile's natural ordering, and the last element is taken as the
            // base for a new order number.
            Collections.sort(profiles);
            MailboxProfile old = dao.queryForId(getParams().getLogin());

            if (old != null) {
                // Keeps the stored position, so an update never reorders the account.
                getParams().setOrderNumber(old.getOrderNumber());
                dao.update(getParams());
            } else {
                // With an empty table, the order number carried by the params is kept unchanged.
                if (profiles.size() > 0) {
                    // For example, if the last sorted profile has order number 3, the new profile
                    // gets 4.
                    int newOrderNumber = profiles.get(profiles.size() - 1).getOrderNumber() + 1;
                    getParams().setOrderNumber(newOrderNumber);
                }
                log.d("Inserting " + getParams() + " to DB");
                int count = dao.create(getParams());
                // A failed insert is only logged; the method still returns a response of 0.
                log.d("Insert " + (count == 1 ? "succeed" : "failed"));
            }
            return new AsyncDbHandler.CommonResponse<>(0);
        } catch (SQLException e) {
            log.e("Error while registering new account", e);
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }
}

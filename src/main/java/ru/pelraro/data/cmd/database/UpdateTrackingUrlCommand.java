/*
 * Writes the given advertising URL row back through dao.update on the DATABASE executor. It
 * returns the number of updated rows, or any caught exception, inside the response.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "IncrementTrackingUrlAttemptCountCommand")
public class UpdateTrackingUrlCommand extends DatabaseCommandBase<AdvertisingUrl, AdvertisingUrl, Integer> {

    private static final Log log = Log.getLog(UpdateTrackingUrlCommand.class);

    public UpdateTrackingUrlCommand(Context context, AdvertisingUrl params) {
        super(context, AdvertisingUrl.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer> execute(Dao<AdvertisingUrl, Integer> dao) throws SQLException {
        try {
            log.d("ATTEMPT COUNT will be updated : " + getParams());
            // The update matches by the entity's id; if no row has that id, the result is 0 rather
            // than an error.
            int updatedRecords = dao.update(getParams());
            log.d("success ATTEMPT COUNT updated : " + getParams());
            return new AsyncDbHandler.CommonResponse<>(updatedRecords);
        } catch (SQLException | IllegalStateException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }
}

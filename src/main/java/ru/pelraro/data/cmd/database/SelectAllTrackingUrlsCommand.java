/*
 * Loads every AdvertisingUrl row without any condition, using the executor named DATABASE. It logs
 * the list at debug level and returns it in a response.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SelectAllTrackingUrlsCommand")
public class SelectAllTrackingUrlsCommand extends DatabaseCommandBase<Void, AdvertisingUrl, Integer> {

    private static final Log log = Log.getLog(SelectAllTrackingUrlsCommand.class);

    public SelectAllTrackingUrlsCommand(Context context, Void params) {
        super(context, AdvertisingUrl.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer> execute(Dao<AdvertisingUrl, Integer> dao) throws SQLException {
        try {
            QueryBuilder<AdvertisingUrl, Integer> builder = dao.queryBuilder();
            List<AdvertisingUrl> urls = builder.query();
            // Arrays.toString prints each URL through its toString, so this debug line grows with
            // the table.
            log.d("AdvertisingUrls : " + Arrays.toString(urls.toArray()));
            return new AsyncDbHandler.CommonResponse<>(urls);
        } catch (SQLException | IllegalStateException e) {
            // Query failures are turned into an error response, so although execute declares
            // SQLException, the query itself does not propagate one.
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }
}

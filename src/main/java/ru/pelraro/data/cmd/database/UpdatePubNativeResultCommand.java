/*
 * Stores one advertising content item, either by overwriting an existing row or by inserting a new
 * one. execute first looks for a stored row whose joined location has the same type as the given
 * content's location, unless that type is in locationTypes. A match goes to updateExisting and no
 * match goes to insertNew. Both paths call mapFrom with the params and then hand the row to the
 * overridable updateRecord or createRecord. createContent supplies the blank instance used for
 * inserts.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdatePubNativeResultCommand")
public abstract class UpdatePubNativeResultCommand<T extends AdvertisingContent<T>> extends DatabaseCommandBase<T, T, Long> {

    private static final Log log = Log.getLog(UpdatePubNativeResultCommand.class);
    // Content for these locations is never looked up and is always inserted as a new entry
    private static final List<AdLocation.Type> locationTypes = Arrays.asList(
        AdLocation.Type.MESSAGE,
        AdLocation.Type.MESSAGEBELOW,
        AdLocation.Type.MSG_BODY,
        AdLocation.Type.FOLDER
    );

    public UpdatePubNativeResultCommand(Context context, @NonNull T content) {
        // The entity class comes from the runtime class of the content, so the DAO works with that
        // concrete subclass; the cast is unchecked.
        super(context, (Class<T>) content.getClass(), content);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<T, Long> execute(@NonNull Dao<T, Long> dao) throws SQLException {
        T adApp = null;
        // For the listed types adApp stays null, so the method always falls through to insertNew.
        if (!locationTypes.contains(getParams().getLocation().getType())) {
            final QueryBuilder<AdLocation, Long> locationQb = this.<AdLocation, Long>getDao3(AdLocation.class).queryBuilder();
            locationQb.where().eq("type", getParams().getLocation().getType());
            // Only the first row whose joined AdLocation has the same type is returned; any other
            // rows of that type are left untouched.
            adApp = dao.queryBuilder().join(locationQb).queryForFirst();
        }

        if (adApp != null) {
            return updateExisting(dao, adApp);
        } else {
            return insertNew(dao);
        }
    }

    @NonNull
    protected AsyncDbHandler.CommonResponse<T, Long> insertNew(Dao<T, Long> dao) throws SQLException {
        final T newEntry = createContent();
        // mapFrom runs before createRecord, so whatever it sets on the entry is part of the
        // inserted row.
        newEntry.mapFrom(getParams(), newEntry);
        createRecord(dao, newEntry);
        // The count in the response is fixed at 1 and does not come from what create returned.
        return new AsyncDbHandler.CommonResponse<>(newEntry, 1);
    }

    protected void createRecord(Dao<T, Long> dao, T adApp) throws SQLException {
        dao.create(adApp);
    }

    @NonNull
    protected AsyncDbHandler.CommonResponse<T, Long> updateExisting(Dao<T, Long> dao, T existing) throws SQLException {
        existing.mapFrom(getParams(), existing);
        updateRecord(dao, existing, getParams());
        return new AsyncDbHandler.CommonResponse<>(existing, 1);
    }

    /**
     * The default ignores target; updateExisting passes the params there so overriding subclasses
     * can read them.
     */
    protected void updateRecord(Dao<T, Long> dao, T existing, T target) throws SQLException {
        dao.update(existing);
    }

    /**
     * Called only by insertNew, and must return a fresh instance of T.
     */
    protected abstract T createContent();


}

/*
 * Runs one database operation per command on the executor named "DATABASE": onExecute fetches the
 * DAO for the entity class and hands it, with the command itself, to an AsyncDbHandler that calls
 * back the subclass's execute(Dao). It then writes OK or FAILED into the command's logger params
 * and returns the CommonResponse. DAOs come from an instance provider when one is set, otherwise
 * from a shared default that reads them from MailContentProvider. Subclasses can record rows for
 * undo before changing them.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.dao.DaoProvider;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandWithExecutionInfo;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public abstract class DatabaseCommandBase<P, T, ID> extends CommandWithExecutionInfo<P, AsyncDbHandler.CommonResponse<T, ID>> implements AsyncDbHandler.CustomRequest<T, ID> {
    /**
     * Shared by every command and used only while the instance's daoProvider is null.
     */
    private static DaoProvider defaultDaoProvider = new ContentDaoProvider();

    private DaoProvider daoProvider = null;
    private final Context context;
    private final AsyncDbHandler asyncDbHandler = new AsyncDbHandler();
    private final Class<T> entityClass;
    private UndoHolder undoHolder;


    public DatabaseCommandBase(Context context, Class<T> entityClass, P params) {
        super(params);
        // Only the application context is kept, so the command never holds a reference to the
        // context object that was passed in.
        this.context = context.getApplicationContext();
        this.entityClass = entityClass;
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getCommandExecutor("DATABASE");
    }

    @Override
    protected Object onExecute(ExecutorSelector executorSelector) {
        return executeDb(executorSelector);
    }

    protected AsyncDbHandler.CommonResponse<T, ID> executeDb(ExecutorSelector executorSelector) {
        try {
            Dao<T, ID> dao = getDao3(entityClass);
            // The handler receives this command as the request, so the subclass's execute(Dao)
            // produces the response.
            AsyncDbHandler.CommonResponse<T, ID> response = asyncDbHandler.execute(dao, this);
            logResponse(response);
            return response;
        } catch (InterruptedException e) {
            e.printStackTrace();
            logError(e);
            return new AsyncDbHandler.CommonResponse<T, ID>(e);
        }
    }

    /**
     * The method's T and ID shadow the class's type parameters, so it can return a DAO for any
     * entity class, not only the command's own.
     */
    protected final <T, ID> Dao<T, ID> getDao3(Class<T> clazz) {
        return selectDaoProvider().getDao(context, clazz);
    }

    /**
     * A DAO for any entity class, read through the same provider as the command's own DAO.
     */
    protected <T, ID> Dao<T, ID> getDao(Class<T> clazz) {
        return selectDaoProvider().getDao(context, clazz);
    }

    /**
     * Adapts the provider choice to the context-free DatabaseDaoProvider interface by binding this
     * command's application context. The provider is chosen at each getDao call, not when the
     * adapter is made.
     */
    protected DatabaseDaoProvider getDatabaseDaoProvider() {
        return new DatabaseDaoProvider() {
            @NotNull
            @Override
            public <T> Dao<T, Object> getDao(@NotNull Class<T> clazz) {
                return selectDaoProvider().getDao(context, clazz);
            }

        };
    }

    private DaoProvider selectDaoProvider() {
        if (daoProvider != null) {
            return daoProvider;
        }
        return defaultDaoProvider;
    }

    public Context getContext() {
        return context;
    }

    private static class ContentDaoProvider implements DaoProvider {

        @Override
        public <T, ID> Dao<T, ID> getDao(Context context, Class<T> itemClass) {
            return MailContentProvider.getDao(context, itemClass);
        }

    }

    /**
     * Accepts any object so it can test raw results. Null or anything that is not a CommonResponse
     * counts as failure; otherwise success means no exception is attached.
     */
    public static boolean isSuccessful(Object obj) {
        if (!(obj instanceof AsyncDbHandler.CommonResponse)) {
            return false;
        }
        return ((AsyncDbHandler.CommonResponse<?, ?>) obj).getException() == null;
    }

    @Override
    public String getLoggerParamName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getLoggerEventName() {
        return getClass().getCanonicalName();
    }

    private void logResponse(AsyncDbHandler.CommonResponse<T, ID> commonResponse) {
        if (isSuccessful(commonResponse)) {
            getParamsForLogger().put("result", "OK");
        } else {
            logError(commonResponse.getException());
        }
    }

    /**
     * The error entry is written only when a throwable exists, so a failure response without an
     * exception records just result FAILED.
     */
    private void logError(Throwable e) {
        getParamsForLogger().put("result", "FAILED");
        if (e != null) {
            getParamsForLogger().put("error", e.getMessage());
        }
    }

    protected <V> void addUndoInfo(String primaryKeyName, Class<V> undoItemClass, QueryBuilder<V, ?> where) throws SQLException {
        addUndoInfoInternal(primaryKeyName, undoItemClass, where, false);

    }

    protected <V> void addUndoInfoNoCheck(String primaryKeyName, Class<V> undoItemClass, QueryBuilder<V, ?> where) throws SQLException {
        addUndoInfoInternal(primaryKeyName, undoItemClass, where, false);
    }

    /**
     * Records rows this command inserted, so that undo deletes them instead of restoring them.
     */
    protected <V> void notifyInserted(String primaryKeyName, Class<V> undoItemClass, QueryBuilder<V, ?> where) throws SQLException {
        addUndoInfoInternal(primaryKeyName, undoItemClass, where, true);
    }

    /**
     * The holder kind is fixed on the first call. With more than 150 matching rows (for example
     * 151) it is a PersistentUndoHolder; with 150 or fewer it is an InMemoryUndoHolder. Later
     * calls add to that same holder whatever their size.
     */
    private <V> void addUndoInfoInternal(String primaryKeyName, Class<V> undoItemClass, QueryBuilder<V, ?> where, boolean inserted) throws SQLException {
        if (undoHolder == null) {
            // large result sets are kept on disk instead of in memory
            if (where.countOf() > 150L) {
                undoHolder = new PersistentUndoHolder(getContext());
            } else {
                undoHolder = new InMemoryUndoHolder();
            }
            where.setCountOf(false);
        }
        // Count mode is switched off just above so that this raw query returns the matching rows
        // rather than their count. Each row becomes one TableUndoInfo, and the holder is closed
        // after every batch.
        GenericRawResults<String[]> queryRaw = where.queryRaw();
        for (String[] results : queryRaw) {
            //noinspection unchecked
            TableUndoInfo undoInfo = new TableUndoInfo(undoItemClass, primaryKeyName, queryRaw.getColumnNames(), results, inserted);
            undoHolder.add(undoInfo);
        }
        undoHolder.close();
    }

    /**
     * Never returns null. Without recorded undo info it hands out a new empty in-memory holder,
     * which is not stored.
     */
    protected UndoHolder getUndoHolder() {
        if (undoHolder == null) {
            return new InMemoryUndoHolder();
        }
        return undoHolder;
    }
}

/*
 * Shrinks the mail database with DBShrinkHelper, then reopens it through MailContentProvider. It
 * reattaches the ORMLite object caches taken from the old helper's DAOs to the reopened helper's
 * DAOs, so cached entities carry across the swap. The result starts as NOT_EXECUTED, and runShrink
 * returns OK regardless of the shrink result name. That name is only timed, logged and sent as an
 * analytics event. The shrink is told to stop as soon as the running thread is interrupted.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.ObjectCache;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.TimerEvaluator;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.sqlitehelper.SqliteHelper;
import ru.pelraro.logic.shrink.DBShrinkHelper;
import ru.pelraro.logic.shrink.ShrinkTerminationCondition;
import ru.pelraro.logic.shrink.Transfer;
import ru.pelraro.logic.shrink.TransferResult;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ShrinkDbCmd")
public class ShrinkDbCmd extends Command {

    private static final Log LOG = Log.getLog(ShrinkDbCmd.class);
    private final Context context;
    /**
     * Maps each entity class to the object cache captured before the shrink; it is filled by
     * cacheObjectCaches and read by restoreObjectCaches.
     */
    private final Map<Class<?>, ObjectCache> objectCaches;
    /**
     * Elapsed time of the last runShrink in milliseconds, read by logShrinkResult.
     */
    private long duration;

    @Override
    protected Object onExecute(ExecutorSelector cmdExecutor) {
        return runShrink(cmdExecutor);
    }

    public ShrinkDbCmd(Context context, Params params) {
        super(params);
        this.context = context;
        objectCaches = new HashMap<>();
        // Until the command runs, its result reads as not executed.
        setResult(new CommandStatus.NOT_EXECUTED<>());
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getPoolExecutor("DATABASE");
    }

    protected CommandStatus runShrink(ExecutorSelector cmdExecutor) {
        // nanoTime is monotonic, so the measured duration is unaffected by wall-clock changes.
        long start = System.nanoTime();
        DBShrinkHelper shrinker = new DBShrinkHelper(context, ((Params) getParams()).getTransfer());
        // The caches are captured from the helper in params before the shrink, while its DAOs are
        // still reachable.
        cacheObjectCaches(((Params) getParams()).getHelper());
        DBShrinkHelper.ShrinkResult result = shrinker.shrink(((Params) getParams()).getHelper(), new SwapDbCondition());
        // The database is reopened under the authority string, and the saved caches are set on the
        // reopened helper's DAOs.
        restoreObjectCaches((SqliteHelper) MailContentProvider.reopenDatabase(context, "com.my.mailbox.content"));
        long end = System.nanoTime();
        // convert truncates, so 2,500,400,000 ns becomes 2500 ms.
        duration = TimeUnit.MILLISECONDS.convert(end - start, TimeUnit.NANOSECONDS);
        logShrinkResult(result.name());
        return new CommandStatus.OK<>();
    }

    /**
     * An entity whose DAO cannot be obtained is logged and skipped, so it has no entry in the map.
     */
    private void cacheObjectCaches(SqliteHelper helper) {
        for (Class<?> entity : SqliteHelper.getEntityClasses()) {
            try {
                ObjectCache objectCache = helper.getDao(entity).getObjectCache();
                objectCaches.put(entity, objectCache);
            } catch (SQLException e) {
                LOG.w("Unable to get dao for " + entity.getSimpleName());
            }
        }
    }

    private void restoreObjectCaches(SqliteHelper helper) {
        for (Class<?> entity : SqliteHelper.getEntityClasses()) {
            try {
                // For an entity skipped during capture, get returns null, and that null is what is
                // set on the DAO.
                ObjectCache cache = objectCaches.get(entity);
                helper.getDao(entity).setObjectCache(cache);
            } catch (SQLException e) {
                LOG.w("Unable to get dao for " + entity.getSimpleName());
            }
        }
    }

    @Analytics
    private void logShrinkResult(@Analytics.Param String result) {
        LOG.d(String.format("Shrink took %d ms with result code %s", getDuration(), result));
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        TimerEvaluator evaluator = new TimerEvaluator("100");
        eventParams.put("time", String.valueOf(evaluator.format(getDuration())));
        // Whatever abort() returns decides below whether the event is sent.
        boolean isLogUsageEnabled = evaluator.abort();
        eventParams.put("result", String.valueOf(result));
        // The event is sent only when the context is not a DummyContext and abort() returned
        // false.
        if ((!(context instanceof DummyContext)) && (!isLogUsageEnabled)) {
            AnalyticsLogger.getEventLogger(context).logEvent("DB_Update_Event", eventParams);
        }
    }

    private Long getDuration() {
        return duration;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Pairs the helper to shrink with the transfer that DBShrinkHelper uses; equals and hashCode
     * tolerate null in either field.
     */
    public static class Params {
        private final SqliteHelper helper;
        private final Transfer<TransferResult, SqliteHelper> transfer;

        public Params(SqliteHelper helper, Transfer<TransferResult, SqliteHelper> transfer) {
            this.helper = helper;
            this.transfer = transfer;
        }

        public SqliteHelper getHelper() {
            return helper;
        }

        public Transfer<TransferResult, SqliteHelper> getTransfer() {
            return transfer;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Params params = (Params) o;

            if (helper != null ? !helper.equals(params.helper) : params.helper != null) {
                return false;
            }
            return !(transfer != null ? !transfer.equals(params.transfer) : params.transfer != null);
        }

        @Override
        public int hashCode() {
            int result = helper != null ? helper.hashCode() : 0;
            result = 31 * result + (transfer != null ? transfer.hashCode() : 0);
            return result;
        }
    }

    /**
     * Lets the shrink run until the thread is interrupted; isInterrupted only reads the flag and
     * does not clear it.
     */
    private static class SwapDbCondition implements ShrinkTerminationCondition {

        @Override
        public boolean shouldContinue() {
            return !Thread.currentThread().isInterrupted();
        }
    }
}

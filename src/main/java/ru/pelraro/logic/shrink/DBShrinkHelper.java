/*
 * Shrinks a SQLite database by copying its data into a fresh temporary database named swap_db and
 * then exchanging the two database files on disk. shrinkDatabase checks free space first, then
 * runs the supplied Transfer through DataTransferrer. On success it closes both databases and
 * hands their paths to SwapFiles under a lock shared by all instances. Each outcome is mapped to a
 * ShrinkResult and sent to AnalyticsLogger unless the context is a DummyContext, and deletion of
 * swap_db is attempted on every exit path.
 */
package ru.pelraro.logic.shrink;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.StatFs;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.sqlitehelper.SqliteHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "DBUpdateHelper", logLevel = Level.D)
public class DBShrinkHelper {

    private static final Log log = Log.getLog(DBShrinkHelper.class);
    /**
     * Static, so swaps started by any instance in the process run one at a time.
     */
    private static final ReentrantLock databaseLock = new ReentrantLock();
    private final SwapFiles swapFiles;
    private final Context context;
    private final Transfer<TransferResult, SqliteHelper> transfer;

    public DBShrinkHelper(Context context, Transfer<TransferResult, SqliteHelper> transfer) {
        this(context, transfer, new SwapFiles());
    }

    /**
     * Lets a caller supply its own SwapFiles; the two-argument constructor creates a default one.
     */
    public DBShrinkHelper(Context context, Transfer<TransferResult, SqliteHelper> transfer, SwapFiles swapFiles) {
        this.context = context;
        this.transfer = transfer;
        this.swapFiles = swapFiles;
    }

    public ShrinkResult shrink(SqliteHelper from, ShrinkTerminationCondition terminationCondition) {
        // StatFs is built on the database file's path, so free space is read from the file system
        // that actually holds it.
        StatFs statFs = new StatFs(from.getWritableDatabase().getPath());
        return shrinkDatabase(from, statFs, terminationCondition);
    }

    public ShrinkResult shrinkDatabase(SqliteHelper from, StatFs statFs, ShrinkTerminationCondition
            terminationCondition) {
        reportStart();
        try {
            if (hasEnoughSpace(statFs, from)) {
                // The temporary database is created only after the space check passes.
                SqliteHelper to = createTempHelper("swap_db");
                TransferResult transferResult = new DataTransferrer<>(from, to, transfer).transferData(terminationCondition);
                if (TransferResult.isOk(transferResult)) {
                    // Swapping happens only after a successful transfer, so the original file is
                    // replaced only by a fully copied database.
                    boolean isSwapped = swapDatabases(from.getWritableDatabase(), to.getWritableDatabase());
                    if (isSwapped) {
                        reportSuccess();
                        return ShrinkResult.OK;
                    } else {
                        reportFailureType(ShrinkResult.SWAP_ERROR);
                        return ShrinkResult.SWAP_ERROR;
                    }
                } else {
                    log.w("DB update failed");
                    // A result that is not ok is cast to TransferResult.Failed. A
                    // TransferException is reported with the class it names, any other exception
                    // with its own class name, and both cases return TRANSFER_ERROR.
                    Exception transferException = ((TransferResult.Failed) transferResult).getException();
                    if (transferException instanceof TransferException) {
                        TransferException exception = ((TransferException) transferException);
                        reportFailure(ShrinkResult.TRANSFER_ERROR, exception.getClassFailed().getName());
                    } else {
                        reportFailure(ShrinkResult.UNEXPECTED_TRANSFER_ERROR, transferException.getClass().getName());
                    }
                    return ShrinkResult.TRANSFER_ERROR;
                }
            } else {
                reportFailureType(ShrinkResult.NOT_ENOUGH_SPACE);
                return ShrinkResult.NOT_ENOUGH_SPACE;
            }
        } finally {
            // Runs on every path. After a successful swap the swap_db path holds the old, unshrunk
            // file, so this removes it; on failure it drops the partial copy.
            deleteDatabase("swap_db");
        }
    }

    /**
     * Compares free bytes only with the size of the main database file and needs strictly more: a
     * 100 MB file with exactly 100 MB free fails the check.
     */
    boolean hasEnoughSpace(StatFs statFs, SqliteHelper origin) {
        File originFile = new File(origin.getWritableDatabase().getPath());
        return getAvailableSpace(statFs) > originFile.length();
    }

    SqliteHelper createTempHelper(String name) {
        return new SqliteHelper(context, name);
    }

    /**
     * Both handles are closed before the files are renamed, so no open connection is left pointing
     * at a moved file; the result comes straight from SwapFiles.swap.
     */
    boolean swapDatabases(SQLiteDatabase origin, SQLiteDatabase tempDb) {
        databaseLock.lock();
        try {
            closeDatabase(origin);
            closeDatabase(tempDb);
            return swapFiles.swap(origin.getPath(), tempDb.getPath());
        } finally {
            databaseLock.unlock();
        }
    }

    boolean deleteDatabase(String tempDbName) {
        return context.getApplicationContext().deleteDatabase(tempDbName);
    }

    private long getAvailableSpace(StatFs statFs) {
        return statFs.getAvailableBytes();
    }

    private void closeDatabase(SQLiteDatabase db) {
        if (db.isOpen()) {
            db.close();
        }
    }

    private Context getContext() {
        return context;
    }

    /**
     * Sends ShrinkFail_Result with the failure type and a class name; String.valueOf turns a null
     * class name into the text "null".
     */
    @Analytics
    public void reportFailure(@Analytics.Param ShrinkResult failType, @Analytics.Param String className) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("FailType", String.valueOf(failType));
        params.put("ClassName", String.valueOf(className));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getInstance(context).logEvent("ShrinkFail_Result", params);
        }
    }

    @Analytics
    public void reportFailureType(@Analytics.Param ShrinkResult failType) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("FailType", String.valueOf(failType));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getInstance(context).logEvent("ShrinkFail_Result", params);
        }
    }

    /**
     * The start and success events carry an empty parameter map.
     */
    @Analytics
    public void reportSuccess() {
        Context context = getContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getInstance(context).logEvent("ShrinkOk_Result", params);
        }
    }

    @Analytics
    public void reportStart() {
        Context context = getContext();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getInstance(context).logEvent("ShrinkStart_Event", params);
        }
    }

    /**
     * UNEXPECTED_TRANSFER_ERROR appears only in analytics reports; shrinkDatabase returns
     * TRANSFER_ERROR in that case.
     */
    public enum ShrinkResult {
        OK, NOT_ENOUGH_SPACE, TRANSFER_ERROR, SWAP_ERROR, UNEXPECTED_TRANSFER_ERROR;
    }
}

/*
 * Measures app storage and device storage and sends each result as an analytics event. onExecute
 * hands off to runAnalytics, which first builds a directory-size tree of the app data dir and
 * external cache dirs. It then turns that tree into bucketed path keys through TreeRepresentator
 * and StorageEvaluator. After that it collects bucketed total and free external space from
 * StorageStateEvaluator. The command returns an OK status; for a DummyContext the values are still
 * computed but no event is sent.
 */
package ru.pelraro.util.analytics.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Analytics of app storage data: reports the sizes of the app's directories and the device storage state,
 * both distributed in kinds of buckets.
 */
@LogConfig(logLevel = Level.D, logTag = "StorageAnalyticsCommandV2")
class StorageAnalyticsCommandV2 extends Command<Void, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(StorageAnalyticsCommandV2.class);
    private final Context context;

    StorageAnalyticsCommandV2(Context context) {
        super((Void)null);
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        // Walking directories is blocking disk work, so the command runs on the FILE_IO executor.
        return executorSelector.getExecutor("FILE_IO");
    }

    @SuppressWarnings("unused")
    @Nullable
    @Override
    protected CommandStatus<?> onExecute(ExecutorSelector executorSelector) {
        return runAnalytics(executorSelector);
    }

    @SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
    @Nullable
    protected CommandStatus<?> runAnalytics(ExecutorSelector executorSelector) {
        // App size is reported before device storage; the two events are independent and each
        // carries its own map.
        reportAppSize(context);
        reportDeviceStorage(context);
        return new CommandStatus.OK<>();
    }

    @Analytics
    private void reportAppSize(Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        params.putAll(collectAppSizes());
        // A DummyContext skips only the logging call; the map is still built, so the file walk
        // still happens.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AppSizeCalculatedV2_Event", params);
        }
    }

    @Analytics
    private void reportDeviceStorage(Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        params.putAll(collectDeviceState());
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("DeviceStorage_State_Event", params);
        }
    }

    private Map<String, String> collectAppSizes() {
        final File dataDir = ContextCompat.getDataDir(context);
        // With no data dir an empty map comes back, and reportAppSize still sends the event with
        // no parameters.
        if (dataDir == null) {
            LOG.w("Context.getDataDir has returned null, collecting storage info is useless");
            return new HashMap<>();
        }
        // Depth 3 keeps the root, its data and caches groups, and one level below them, so keys
        // come out as paths such as root>caches>internal_cache mapped to size buckets.
        return TreeRepresentator.represent(TreeConstructor.buildTree(dataDir, context.getExternalCacheDirs(), 3),
                new StorageEvaluator());
    }

    private Map<String, String> collectDeviceState() {
        return new StorageStateEvaluator(context).collectStorageState();
    }

}

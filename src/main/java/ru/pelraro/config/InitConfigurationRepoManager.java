/*
 * Tracks whether the startup configuration load has finished and tells listeners once it has.
 * startLoadingActualConfiguration asks ActualConfigurationLoader for a future. On first launch it
 * wraps that future in CheckLoadActualConfigurationCommand with a delay, 4000 ms unless overridden
 * in preferences, and runs it through RequestArbiter. On later launches it uses an already
 * completed future instead. The result is observed on the main thread. Done, error and
 * cancellation all end in markLoadedAndNotify, which sets the loaded flag and calls every
 * registered listener.
 */
package ru.pelraro.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.MainThread;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.cmd.AlreadyDoneObservableFuture;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "InitConfigurationRepoManager", logLevel = Level.D)
public class InitConfigurationRepoManager {
    /**
     * Copy-on-write, so markLoadedAndNotify iterates over a snapshot. A listener may remove itself
     * inside onLoaded without breaking the loop; one added during that loop is not called by it.
     */
    private final CopyOnWriteArrayList<LoadActualConfigurationListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Only ever set to true, never reset. Volatile so a read in addListener sees a write made on
     * another thread.
     */
    private volatile boolean loaded;
    private final Context context;

    private static final Log LOG = Log.getLog(InitConfigurationRepoManager.class);

    /**
     * Treats cancellation and error the same as success, so a failed or cancelled load still
     * releases waiting listeners.
     */
    private static class OnLoadActualConfigurationObserver implements ObservableFuture.Observer<CommandStatus<Configuration>> {
        private final InitConfigurationRepoManager manager;

        OnLoadActualConfigurationObserver(InitConfigurationRepoManager manager) {
            this.manager = manager;
        }

        @Override
        public void onCancelled() {
            manager.markLoadedAndNotify();
        }

        @Override
        public void onError(Exception reason) {
            manager.markLoadedAndNotify();
        }

        @Override
        public void onDone(CommandStatus<Configuration> status) {
            handleStatus(status);
        }

        /**
         * The status content is ignored; only completion matters here.
         */
        public void handleStatus(CommandStatus<Configuration> status) {
            manager.markLoadedAndNotify();
        }
    }

    public InitConfigurationRepoManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the instance registered in the context's Locator, so callers share one loaded flag
     * and listener list.
     */
    public static InitConfigurationRepoManager getInstance(Context context) {
        Locator locator = Locator.from(context);
        return locator.locate(InitConfigurationRepoManager.class);
    }

    public void startLoadingActualConfiguration() {
        // Observing on the main thread keeps the callbacks on the same thread that addListener
        // expects.
        createLoadFuture().observe(Schedulers.mainThread(), new OnLoadActualConfigurationObserver(this));
    }

    public interface LoadActualConfigurationListener {
        void onLoaded();
    }

    @MainThread
    public void addListener(LoadActualConfigurationListener listener) {
        // Once loading has finished, a new listener is called at once and never stored, so
        // markLoadedAndNotify cannot call it again.
        if (loaded) {
            listener.onLoaded();
        } else {
            listeners.add(listener);
        }
    }

    public void markLoadedAndNotify() {
        // The flag is set before iterating, so a listener added during notification goes through
        // the immediate branch of addListener.
        loaded = true;
        // Listeners stay registered after notification, so each further call of this public method
        // notifies them all again.
        for (LoadActualConfigurationListener listener : listeners) {
            listener.onLoaded();
        }
    }

    public void removeListener(LoadActualConfigurationListener listener) {
        listeners.remove(listener);
    }

    private ObservableFuture<CommandStatus<Configuration>> createLoadFuture() {
        // The loader is asked for its future on every launch, but that future is only waited on
        // during first launch.
        ObservableFuture<CommandStatus<Configuration>> future = Locator.from(context).locate(ActualConfigurationLoader.class).loadActualConfiguration();
        if (SplashScreenActivity.isFirstLaunch(context)) {
            long delay = getCheckLoadDelay(context);
            // Example: with no stored override, the check command receives delay 4000 and
            // TimeUnit.MILLISECONDS.
            return new CheckLoadActualConfigurationCommand(context, future, delay, TimeUnit.MILLISECONDS).execute(Locator.locate(context, RequestArbiter.class));
        } else {
            // A completed future holding null, so the observer finishes without waiting for the
            // loader.
            return new AlreadyDoneObservableFuture<>(null);
        }
    }

    /**
     * Delay in milliseconds, can be overridden via the default shared preferences.
     */
    private static long getCheckLoadDelay(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // SharedPreferences.getLong throws ClassCastException if this key holds a value of another
        // type.
        return preferences.getLong("check_load_actual_config_delay", 4000L);
    }
}

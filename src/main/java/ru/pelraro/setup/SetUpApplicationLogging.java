/*
 * Builds the app's log handler list from BuildConfig flags and installs it with Log.setHandlers.
 * Test mode adds an adb handler, analyticsEnabled adds a file handler, and crash reporting adds an
 * in-memory handler that is also registered as the LogCollector. Without crash reporting, an empty
 * LogCollector is registered instead, so a LogCollector exists in every case. A failure to create
 * the file handler is stored in shared preferences rather than thrown.
 */
package ru.pelraro.setup;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.mailapp.BuildConfig;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.InMemoryLogHandler;
import ru.pelraro.util.LogCollector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.log.LogHandler;
import ru.pelraro.util.log.LogHandlers;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;

@LogConfig(logCategory = "APP", logTag = "SetUpApplicationLogging")
class SetUpApplicationLogging implements SetUp {

    @Override
    public void setUp(MailApplication application) {
        // Sized for the adb and file handlers; the in-memory handler can make three entries, and
        // the ArrayList grows to fit.
        final List<LogHandler> handlers = new ArrayList<LogHandler>(2);
        if (BuildConfig.testMode) {
            handlers.add(createAdbLogHandler());
        }
        if (BuildConfig.analyticsEnabled) {
            addFileLogHandler(handlers, application);
        }
        // Checked before the in-memory handler is added, so the warning covers only adb and file
        // output while crash reporting may still be active.
        warnIfNoHandlers(handlers);
        if (BuildConfig.crashReportingEnabled) {
            handlers.add(createInMemoryLogHandler(application));
        } else {
            registerEmptyLogCollector(application);
        }
        // Installed only once the list is complete; the list may be empty.
        Log.setHandlers(handlers);
        configureConstraintMode();
        // Logged after setHandlers so the message goes through the new handlers.
        Log.getLog(SetUpApplicationLogging.class).i("Logging initiated");
    }

    private void configureConstraintMode() {
        // Staging builds use the FATAL constraint mode, and all other builds use NON_MODIFY.
        if (BuildConfig.stagingMode) {
            Log.setConstraintMode(Log.ConstraintsMode.FATAL);
        } else {
            Log.setConstraintMode(Log.ConstraintsMode.NON_MODIFY);
        }
    }

    private void addFileLogHandler(List<LogHandler> handlers, MailApplication application) {
        try {
            // Writing null removes the stored key in SharedPreferences, so a message left by an
            // earlier failed start is cleared before the new attempt.
            saveLoggerErrorMessage(application.getApplicationContext(), null);
            handlers.add(createFileLogHandler(application));
        } catch (IOException e) {
            // The message stays available under the preference key. The error goes to
            // android.util.Log because the app's Log has no handlers installed yet.
            saveLoggerErrorMessage(application.getApplicationContext(), e.getMessage());
            android.util.Log.e("ApplicationLogging", "Cannot create file log handler", e);
        }
    }

    private void saveLoggerErrorMessage(Context context, String info) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("exception_message_about_creating_logger", info)
                .apply();
    }

    private void warnIfNoHandlers(List<LogHandler> handlers) {
        if (handlers.isEmpty()) {
            android.util.Log.w("ApplicationLogging", "No log handlers are set. App will proceed in silent mode except crash reporting.");
        }
    }

    private LogHandler createInMemoryLogHandler(MailApplication application) {
        // Passes 400 * 1024 = 409600 as the handler's size argument.
        final InMemoryLogHandler logCollector = new InMemoryLogHandler(400 * 1024);
        final Locator locator = Locator.from(application);
        locator.register(LogCollector.class, logCollector);
        return logCollector;
    }

    private void registerEmptyLogCollector(MailApplication application) {
        // Used as the LogCollector when crash reporting is off. It returns an immutable empty
        // list, so callers always get a list back.
        final LogCollector logCollector = new LogCollector() {
            @Override
            public List<String> getLogs() {
                return Collections.emptyList();
            }
        };
        final Locator locator = Locator.from(application);
        locator.register(LogCollector.class, logCollector);
    }

    private LogHandler createFileLogHandler(MailApplication application) throws IOException {
        final DirectoryRepository directoryRepository = Locator.from(application).locate(DirectoryRepository.class);
        final File baseDir = directoryRepository.getBaseDir();
        // The directory returned by createDirectory, not baseDir itself, gives the logs path. An
        // IOException from here is caught by addFileLogHandler.
        final File logsDir = FileUtils.createDirectory(baseDir);
        final String logsDirPath = logsDir.getAbsolutePath();
        // Passes Level.ALL, 1024 * 1024 = 1048576 and 4 to the file handler factory.
        return LogHandlers.newFileLogHandler(Level.ALL, logsDirPath,
                1024 * 1024 /* 1 MB */, 4);
    }

    private LogHandler createAdbLogHandler() {
        return LogHandlers.newAdbLogHandler(Level.ALL);
    }
}

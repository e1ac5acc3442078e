/*
 * Supplies HockeyApp's crash manager with the details it attaches to a crash report: the current
 * account login as contact, a device identifier as user ID, and, when configuration enables crash
 * logs, the collected log lines as the description. The configuration repository and log collector
 * are looked up once at construction, so the locator must provide them by then. The context is
 * held weakly, and each method falls back to a fixed text or the default description once it has
 * been collected.
 */
package ru.pelraro.util.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import net.hockeyapp.android.CrashManagerListener;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.deviceinfo.DeviceId;
import ru.pelraro.util.LogCollector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "CrashListener")
public final class CrashListener extends CrashManagerListener {

    private final static Log log = Log.getLog(CrashListener.class);

    private final ConfigurationRepository configurationRepository;

    private final LogCollector logCollector;

    private final WeakReference<Context> contextRef;

    public CrashListener(Context context) {
        Locator locator = Locator.from(context);
        configurationRepository = locator.locate(ConfigurationRepository.class);
        logCollector = locator.locate(LogCollector.class);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public String getContact() {
        Context context = contextRef.get();
        if (context != null) {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            String login = sharedPreferences.getString("cur_account_login", "Unknown");
            // a crash lowers the count of runs since the last update
            int notifyUpdateNoCalls =
                    sharedPreferences.getInt("runs_count_after_update_imm", 0);
            // The stored value is decremented with no lower bound, so starting from the default of
            // 0 it becomes -1; apply writes it asynchronously.
            sharedPreferences.edit().putInt("runs_count_after_update_imm",
                    notifyUpdateNoCalls - 1).apply();
            return login;
        }
        return "Leaked crashListener";
    }

    @Override
    public String getUserID() {
        Context context = contextRef.get();
        if (context != null) {
            DeviceId deviceId = new DeviceId();
            return deviceId.getDeviceId(context);
        }
        return "Context not found";
    }

    @Override
    public String getDescription() {
        if (contextRef.get() != null) {
            if (configurationRepository.getConfiguration().isCrashLogsEnabled()) {
                List<String> logEntries = logCollector.getLogs();
                // Entries are joined with newlines in the order getLogs returns them; an empty
                // list yields an empty description.
                String description = TextUtils.join("\n", logEntries);
                log.i(logEntries.size() + " log entries added to crash description");
                return description;
            }
        }

        return super.getDescription();
    }


    @Override
    public boolean shouldAutoUploadCrashes() {
        return true;
    }

}

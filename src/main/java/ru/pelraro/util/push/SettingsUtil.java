/*
 * Provides static entry points for sending push settings to the mail server. Every path ends in a
 * RequestSyncPushFiltersCmd run by the RequestArbiter located for the context. Registering and
 * unregistering a single account differ only in whether the push transport must first get a token.
 */
package ru.pelraro.util.push;

import android.content.Context;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.server.RequestSyncPushFiltersCmd;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Keeps the mail server's push settings in step with the app. The settings go to the server for
 * all accounts at once, with the current token, so an account left out of them no longer gets
 * pushes.
 */
@LogConfig(logLevel = Level.D, logTag = "SettingsUtil")
public final class SettingsUtil {

    private static final Log LOG = Log.getLog(SettingsUtil.class);

    private SettingsUtil() {
    }

    /**
     * Marks the push settings of every account as not sent and starts the sync that sends them.
     */
    public static void sendSettingsAllAccounts(Context context) {
        LOG.d("Sending push settings for all accounts");
        new RequestSyncPushFiltersCmd(context).execute(Locator.locate(context, RequestArbiter.class));
    }

    /**
     * An account now gets server pushes: without a token the transport registers first, and the
     * new token brings the settings to the server; with one the settings are sent now.
     */
    public static void registerAccount(Context context) {
        MailApplication application = (MailApplication) context.getApplicationContext();
        // Only the application's transport is checked, so any context of the app may be passed.
        if (application.getPushTransport().isRegistered()) {
            sendSettingsAllAccounts(context);
        } else {
            application.updatePushTransport();
        }
    }

    /**
     * The account no longer gets server pushes (it is removed or reads mail over IMAP): the
     * settings sent again leave it out.
     */
    public static void unregisterAccount(Context context, MailboxProfile account) {
        LOG.d("Unregistering push for " + account.getLogin());
        // The account is only logged: since the sync sends every account, leaving this one out is
        // what unregisters it.
        sendSettingsAllAccounts(context);
    }
}

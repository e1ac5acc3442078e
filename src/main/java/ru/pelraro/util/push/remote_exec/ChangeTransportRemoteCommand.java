/*
 * A remote command that reads an account login and a transport name from the intent extras. It
 * finds the profile through CommonDataManager and stores the profile that switchTransport returns.
 */
package ru.pelraro.util.push.remote_exec;

import android.content.Context;
import android.content.Intent;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Switches the mail transport of an account, named by the "account" extra, to the one the
 * "transport" extra names (HTTP or IMAP). An unknown account is left alone.
 */
@LogConfig(logLevel = Level.D, logTag = "ChangeTransportRemoteCommand")
public class ChangeTransportRemoteCommand implements RemoteExecution.RemoteCommand {

    private static final long serialVersionUID = -2935063383120433457L;
    private static final Log LOG = Log.getLog(ChangeTransportRemoteCommand.class);

    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_TRANSPORT = "transport";

    @Override
    public void execute(Context context, Intent intent) {
        String login = intent.getStringExtra(EXTRA_ACCOUNT);
        // The extra must be the exact name of a TransportType constant. Otherwise valueOf throws
        // IllegalArgumentException, or NullPointerException when the extra is missing, and either
        // happens before the account is looked up.
        MailboxProfile.TransportType transportType = MailboxProfile.TransportType.valueOf(intent.getStringExtra(EXTRA_TRANSPORT));
        CommonDataManager dataManager = CommonDataManager.from(context);
        MailboxProfile profile = dataManager.getProfileByLogin(login);
        if (profile == null) {
            LOG.w("No account " + login + " to change the transport of");
            return;
        }
        LOG.i("Changing transport of " + login + " to " + transportType);
        // What gets stored is the value switchTransport returns, so the change takes effect only
        // through this update.
        dataManager.updateMailboxProfile(profile.switchTransport(transportType));
    }
}

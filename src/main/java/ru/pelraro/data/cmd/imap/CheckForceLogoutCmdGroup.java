/*
 * Checks the provider settings of each HTTP-transport account and removes the accounts whose
 * provider reports SSL enabled with TLS disabled. One SelectImapProviderCmd is queued per such
 * account, resolving credentials from configuration, the account type and its password. Each OK
 * result is inspected as it arrives, matching logins are collected, and those accounts are removed
 * through the account-manager delegate after the group finishes.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.utils.Locator;

public class CheckForceLogoutCmdGroup extends CommandGroup {

    private final Context context;

    /**
     * Logins to remove, filled while the commands run and read in onExecutionComplete; a login
     * that matches twice is listed twice.
     */
    private final List<String> pendingLogins = new ArrayList<>();

    public CheckForceLogoutCmdGroup(final Context context, final List<MailboxProfile> accounts) {
        this.context = context;
        addLogoutCommands(accounts);
    }

    private void addLogoutCommands(final List<MailboxProfile> accounts) {
        final ConfigurationRepository config = Locator.from(context.getApplicationContext()).locate(ConfigurationRepository.class);
        for (MailboxProfile account : accounts) {
            // only HTTP accounts are checked
            if (account.getTransportType() != MailboxProfile.TransportType.HTTP) {
                continue;
            }
            final CredentialsResolveDelegate resolve = ResolveDelegates.createPredefined(context, config, account.getType(), account.getPassword());
            addCommand(new SelectImapProviderCmd(resolve, account.getLogin()));
        }
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        // The command runs first, and its result is returned unchanged, since this override only
        // inspects it. Results that arrive after the group is cancelled are not recorded, but
        // logins recorded earlier stay in the list.
        T result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof SelectImapProviderCmd
                && result instanceof CommandStatus.OK
                && !isCancelled()) {
            final CommandStatus.OK<SerializableProviderInfo> status = (CommandStatus.OK<SerializableProviderInfo>)result;
            final SerializableProviderInfo data = status.getData();
            // logins collected here have their accounts removed once the group completes
            if (data.isSslEnabled() && !data.isTlsEnabled()) {
                final String login = ((SelectImapProviderCmd)command).getParams();
                pendingLogins.add(login);
            }
        }
        return result;
    }

    @Override
    protected void onExecutionComplete() {
        super.onExecutionComplete();
        final CredentialsResolveDelegate delegate = ResolveDelegates.createAccountManager(context);
        for (String login : pendingLogins) {
            // Each removal builds an Account from the login and the fixed account type string used
            // for this app's accounts.
            delegate.removeAccount(new Account(login, "com.my.mail"));
        }
    }
}

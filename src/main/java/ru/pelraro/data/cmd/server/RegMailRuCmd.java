/*
 * Runs an email check for registration and, when it succeeds, fills a shared Result with the
 * alternative-email data and the registration-enabled flag from the app configuration. The
 * constructor installs an empty Result and queues CheckEmailCmd. onExecuteCommand fills the Result
 * after that command returns and passes its status through unchanged.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.registration.request.CheckEmailCmd;
import ru.pelraro.registration.request.GetAltEmailByNameCmd;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.utils.Locator;

public class RegMailRuCmd extends CommandGroup {

    private AccountData accountData;
    private Context context;

    /**
     * Filled only after an OK check; otherwise enabled stays false and altEmailResult stays null.
     */
    public static class Result {

        private boolean enabled;
        private GetAltEmailByNameCmd.Result altEmailResult;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public GetAltEmailByNameCmd.Result getAltEmailResult() {
            return altEmailResult;
        }

        public void setAltEmailResult(GetAltEmailByNameCmd.Result altEmailResult) {
            this.altEmailResult = altEmailResult;
        }
    }

    public RegMailRuCmd(Context context, AccountData accountData) {
        this.accountData = accountData;
        this.context = context;
        // Installed before anything runs so getResult never yields null, even if the check fails.
        setResult(new Result());
        addCommand(new CheckEmailCmd(this.context, new CheckEmailCmd.Params(this.accountData)));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executors) throws JSONException {
        T response = super.onExecuteCommand(command, executors);
        if (command instanceof CheckEmailCmd) {
            // Error statuses leave both Result fields at their defaults, so callers see
            // registration as disabled.
            if (response instanceof CommandStatus.OK) {
                ((Result)getResult()).setAltEmailResult((GetAltEmailByNameCmd.Result) ((CommandStatus.OK) response).getData());
                // The flag is read when the response arrives, so it reflects the configuration
                // current at that moment.
                ConfigurationRepository configurationRepository = Locator.from(context).locate(ConfigurationRepository.class);
                boolean enabled = configurationRepository.getConfiguration().isRegistrationEnabled();
                ((Result)getResult()).setEnabled(enabled);
            }
        }
        return response;
    }
}

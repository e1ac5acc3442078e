/*
 * Adapts a future observer to configuration loading. The finished result is cast to a
 * configuration status and sent to exactly one of onError, onCancelled or onConfigurationLoaded.
 */
package ru.pelraro.config;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.network.NetworkCommand;

public abstract class ConfigurationObserver implements ObservableFuture.Observer {

    private boolean isActive = true;

    @Override
    @SuppressWarnings("unchecked")
    public void onDone(Object result) {

        CommandStatus<Configuration> status = (CommandStatus<Configuration>) result;
        handleStatus(status);
    }

    public final void handleStatus(CommandStatus<Configuration> status) {

        // The failed-status check comes first, so a failure is reported as an error even when the
        // observer is inactive.
        if (!NetworkCommand.statusOK(status)) {

            onError(new LoadConfigurationException());
        } else if (!isActive) {

            onCancelled();
        } else {

           onConfigurationLoaded(status.getData());
        }
    }

    public abstract void onConfigurationLoaded(Configuration result);

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onCancelled() {

    }
}

/*
 * A callback command group that registers one callback for every Command. The callback stores any
 * CommandStatus result as the group's result and stops the host when the status is not OK or the
 * command was cancelled. For a non-status result, it stops the host when the result is null or the
 * command was cancelled.
 */
package ru.pelraro.logic.cmd;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;

public class NetworkCallbackCommandGroup extends CallbackCommandGroup {
    public NetworkCallbackCommandGroup() {
        super();
        registerCallback(Command.class, new ExtractResultCallback());
    }

    protected class ExtractResultCallback implements Callback {

        @Override
        public void onCommandComplete(Host host, Command where, Object result) {
            if (result instanceof CommandStatus) {
                NetworkCallbackCommandGroup.this.setResult(result);
                if (!(result instanceof CommandStatus.OK) || where.isCancelled()) {
                    host.stop();
                }
            } else {
                if (where.isCancelled() || result == null) {
                    host.stop();
                }
            }
        }
    }
}

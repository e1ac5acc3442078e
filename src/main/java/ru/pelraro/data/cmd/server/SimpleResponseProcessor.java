/*
 * Passes a network response to the delegate's error or success callback based on its HTTP status,
 * and returns the status that callback builds.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ResponseProcessor;

public class SimpleResponseProcessor extends ResponseProcessor {

    public SimpleResponseProcessor(NetworkCommand.Response response, NetworkCommand.NetworkCommandBaseDelegate delegate) {
        super(response, delegate);
    }

    @Override
    public CommandStatus<?> process() {
        // Only exactly 200 counts as success; every other code, even 204, goes to onError.
        return getResponse().getStatusCode() != 200 ?
                getDelegate().onError(getResponse())
                : getDelegate().onResponseOk(getResponse());
    }
}

/*
 * Base for turning a command's server response into a CommandStatus: it holds the response and
 * command delegate given at construction, and subclasses read them in process to build the status.
 */
package ru.pelraro.network;

import ru.pelraro.mailbox.cmd.CommandStatus;

public abstract class ResponseProcessor {

    private final NetworkCommand.Response mResponse;
    private final NetworkCommand.NetworkCommandBaseDelegate mDelegate;

    public ResponseProcessor(NetworkCommand.Response response, NetworkCommand.NetworkCommandBaseDelegate delegate) {
        mResponse = response;
        mDelegate = delegate;
    }

    protected NetworkCommand.Response getResponse() {
        return mResponse;
    }

    protected NetworkCommand.NetworkCommandBaseDelegate getDelegate() {
        return mDelegate;
    }

    public abstract CommandStatus<?> process();
}

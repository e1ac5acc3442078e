/*
 * Maps a cloud HTTP status code to a command status before the delegate handles the body.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ResponseProcessor;

class CloudResponseProcessor extends ResponseProcessor {

    public CloudResponseProcessor(NetworkCommand.Response response, NetworkCommand.NetworkCommandBaseDelegate delegate) {
        super(response, delegate);
    }

    /**
     * 403 goes to the unauthorized path with an empty message, and any 5xx becomes an error
     * carrying the code; only 200 is passed on as success, so 201, 204 or 401 all reach onError.
     */
    @Override
    public CommandStatus<?> process() {
        final int statusCode = getResponse().getStatusCode();
        if (statusCode == 403) {
            return getDelegate().onUnauthorized("");
        } else if (statusCode >= 500 && statusCode < 600) {
            return new CommandStatus.ERROR_WITH_STATUS_CODE(statusCode);
        } else {
            switch (statusCode) {
                case 200:
                    return getDelegate().onResponseOk(getResponse());
                default:
                    return getDelegate().onError(getResponse());
            }
        }
    }
}

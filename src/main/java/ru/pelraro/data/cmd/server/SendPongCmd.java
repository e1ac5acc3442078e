/*
 * Sends a pong with no authorization: both auth hooks are left empty and a SimpleResponseProcessor
 * takes the place of the server API processor. The pong url travels in PongCommandParams, and the
 * host provider passed to the constructor is handed to the base request. The body of the answer is
 * ignored, and an EmptyResult is returned.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import ru.pelraro.data.entities.PongUrl;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.ServerCommandBaseParams;

/**
 * Answers a ping of the push service by requesting the pong url it gave, as the host provider
 * builds it (with the platform parameters); any 200 is a delivered pong. The request carries no
 * session.
 */
public class SendPongCmd extends GetServerRequest<SendPongCmd.PongCommandParams, EmptyResult> {

    public SendPongCmd(Context context, PongCommandParams params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    @Override
    protected boolean needPlatformParams() {
        return false;
    }

    @Override
    protected void prepareAuthConnection(NetworkService service) {
    }

    @Override
    protected void appendAuthQueryParams(Uri.Builder builder) {
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi,
                                                     NetworkCommandBaseDelegate delegate) {
        return new SimpleResponseProcessor(response, delegate);
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // Nothing is read from the answer; reaching this point is the success.
        return new EmptyResult();
    }

    public static class PongCommandParams extends ServerCommandBaseParams {

        private final PongUrl pongUrl;

        public PongCommandParams(PongUrl pongUrl) {
            this.pongUrl = pongUrl;
        }

        public PongUrl getPongUrl() {
            return pongUrl;
        }

        /**
         * Params match on the url string alone, so two pongs for the same url count as one
         * request; a null url equals only another null url.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PongCommandParams that = (PongCommandParams) o;
            return pongUrl.getUrl() != null ? pongUrl.getUrl().equals(that.pongUrl.getUrl()) : that.pongUrl.getUrl() == null;
        }

        @Override
        public int hashCode() {
            return pongUrl.getUrl() != null ? pongUrl.getUrl().hashCode() : 0;
        }
    }
}

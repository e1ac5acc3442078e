/*
 * Checks a phone confirmation token at tokens/check, inheriting the request setup of
 * DeleteAccountConfirmCommand while switching authorization to TORNADO_MPOP and response handling
 * to PhoneConfirmResponseProcessor. On success the response text is parsed as a JSON object and
 * its body string is returned wrapped in a Result.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Log;

@UrlPath(paths = {"api", "v1", "tokens", "check"})
public class CheckPhoneConfirmCommand extends DeleteAccountConfirmCommand {

    private static final Log log = Log.getLog(CheckPhoneConfirmCommand.class);

    // Overrides the inherited result so callers receive the parsed Result rather than whatever the
    // parent produced.
    @Override
    protected Object onPostExecuteRequest(Response rsp) throws PostExecuteException {
        return parseResult(rsp);
    }

    public CheckPhoneConfirmCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    // A response such as {"body":"ok"} yields a Result whose body is "ok"; non-JSON text or a
    // missing body field throws JSONException.
    protected Result parseResult(Response rsp) throws PostExecuteException {
        try {
            JSONObject object = new JSONObject(rsp.getText());
            return new Result(object.getString("body"));
        } catch (JSONException e) {
            String errorMessage = e.getMessage();
            log.e(errorMessage, e);
            // The JSON failure is logged, then rethrown as PostExecuteException so the command
            // fails instead of yielding a partial result.
            throw new PostExecuteException(e);
        }
    }

    @Override
    protected ResponseProcessor getResponseProcessor(Response rsp, ServerApi serverApi, NetworkCommandBaseDelegate delegate) {
        return new PhoneConfirmResponseProcessor(rsp, delegate);
    }

    // Immutable holder of the server's body string.
    public static class Result {

        private final String body;

        public Result(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}

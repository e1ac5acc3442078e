/*
 * Sends a request to the phone/change/confirm-current endpoint, reusing the request setup of
 * DeleteAccountCommand but authorizing through TORNADO_MPOP. Its response processor turns a 403
 * whose JSON body field equals "user" into an account-not-found error, and hands every other
 * outcome to the standard Tornado status handling.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import com.my.mail.R;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.TornadoResponseProcessor;

@UrlPath(paths = {"api", "v1", "user", "mobile", "phone", "change", "confirm-current"})
public class CheckPhoneCommand extends DeleteAccountCommand {

    public CheckPhoneCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected ResponseProcessor getResponseProcessor(Response rsp, ServerApi serverApi, NetworkCommandBaseDelegate delegate) {
        return new TornadoResponseProcessor(rsp, delegate) {
            @Override
            public CommandStatus<?> handleHttpStatus(int status) {
                try {
                    // The body is only parsed for a 403 response
                    if (status == HttpURLConnection.HTTP_FORBIDDEN
                            && new JSONObject(getResponse().getText()).getString("body").equals("user")) {
                        // Attaches the change_phone_user_not_found string resource to the error
                        // status.
                        return ERROR("account not found", R.string.change_phone_user_not_found);
                    }
                } catch (JSONException e) {
                    // Unparsable text or a missing body field is only printed to stderr, so the
                    // status still falls through to the default handling below.
                    e.printStackTrace();
                }
                return super.handleHttpStatus(status);
            }
        };
    }
}

/*
 * Sends a composed message as a POST request under Tornado MPOP authorization and turns the
 * server's reply into a command status. The response processor runs before result handling: when
 * the HTTP status is 200, it reads an API status from the body and maps 400, 500 and some other
 * codes to user-facing errors. Other cases go to the default processor. A successful run yields an
 * empty result. For 500 replies, the processor reuses the custom delegate's onBadRequest. A
 * backend quote failure is reported only when the params carry a block quote. Traffic reported by
 * the request is added to the traffic counter.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.NonNull;

import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.TornadoResponseProcessor;
import ru.pelraro.serverapi.WithSampling;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;

@UrlPath(paths = {"api", "v1", "messages", "send"})
@WithSampling
@LogConfig(logLevel = Level.D, logTag = "TornadoSendRequest")
public class TornadoSendRequest extends PostServerRequest {

    @Override
    @NonNull
    protected Object onPostExecuteRequest(@NonNull NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The result carries no data, so the response body is not read here. Error replies are
        // turned into statuses earlier, by the response processor below.
        return handleResponse(response);
    }

    // Used only to record JSON parsing failures in the response processor.
    private static final Log log = Log.getLog(TornadoSendRequest.class);

    public TornadoSendRequest(@NonNull Context context, @NonNull TornadoSendParams params) {
        super(context, params);
    }

    @NonNull
    protected EmptyResult handleResponse(@NonNull NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }

    // Package-private constructor that lets callers in this package supply the HostProvider.
    TornadoSendRequest(@NonNull final Context context, @NonNull TornadoSendParams params,
                       HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected NetworkCommand<TornadoSendParams, EmptyResult>.NetworkCommandBaseDelegate getCustomDelegate() {
        return new TornadoDelegate() {

            @Override
            public CommandStatus<?> onBadRequest(JSONObject jsonObject) {
                try {
                    // If "body" is missing or is not a string, the JSONException falls back to the
                    // default bad-request handling.
                    return checkInternalError(jsonObject);
                } catch (JSONException e) {
                    return super.onBadRequest(jsonObject);
                }
            }

            private CommandStatus<?> checkInternalError(JSONObject jsonObject) throws JSONException {
                String body = jsonObject.getString("body");
                // Only a body of exactly "internal_error", with a non-null block quote in the
                // params, becomes FAILED_BACKEND_QUOTE. For example, "internal_error" without a
                // quote takes the default handling.
                return "internal_error".equals(body) && ((TornadoSendParams) TornadoSendRequest.this.getParams()).getBlockQuote() != null ? MailCommandStatus.SimpleErrorStatusFactory.FAILED_BACKEND_QUOTE.getStatus(jsonObject) : super.onBadRequest(jsonObject);
            }

        };
    }

    @NonNull
    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi api, NetworkCommand.NetworkCommandBaseDelegate delegate) {
        return new TornadoResponseProcessor(response, delegate) {

            @Override
            public CommandStatus<?> process() {
                if (getResponse().getStatusCode() == 200) {
                    // The delegate extracts the API status from the response text. A non-numeric
                    // value throws NumberFormatException, which the JSONException handler below
                    // does not catch.
                    int apiStatus = Integer.parseInt(getDelegate().getResponseStatus(getResponse().getText()));
                    try {
                        if (apiStatus == 400) {
                            JSONObject jsonObject;

                            jsonObject = new JSONObject(getResponse().getText());

                            if (jsonObject.has("body")) {
                                JSONObject body = jsonObject.getJSONObject("body");

                                JSONArray correspondents = null;
                                // Only the first key present, in the order to, cc, bcc, is
                                // examined. If both "correspondents.to" and "correspondents.cc"
                                // exist, only the to list is searched.
                                if (body.has("correspondents.to")) {
                                    correspondents = body.getJSONArray("correspondents.to");
                                } else if (body.has("correspondents.cc")) {
                                    correspondents = body.getJSONArray("correspondents.cc");
                                } else if (body.has("correspondents.bcc")) {
                                    correspondents = body.getJSONArray("correspondents.bcc");
                                }

                                if (correspondents != null) {
                                    for (int i = 0; i < correspondents.length(); i++) {
                                        JSONObject correspondentData = correspondents.getJSONObject(i);
                                        // The first entry marked "invalid" that also has a value
                                        // is reported. Entries with other error kinds are skipped.
                                        if (correspondentData.has("error") && correspondentData.has("value") && correspondentData.getString("error").equals("invalid")) {
                                            final String correspondent = correspondentData.getString("value");

                                            String address = correspondent;
                                            // The value may contain a display name as well as the
                                            // address. The first parsed token's address is shown.
                                            // If parsing yields no tokens, the raw value is used.
                                            Rfc822Token[] rfc822Tokens = Rfc822Tokenizer.parse(correspondent);
                                            if (rfc822Tokens.length > 0) {
                                                address = rfc822Tokens[0].getAddress();
                                            }

                                            return new CommandStatus.SIMPLE_ERROR<>(TornadoSendRequest.this.getContext().getString(R.string.invalid_recipient, address));
                                        }
                                    }
                                } else if (body.has("send_date")) {
                                    // The send date is checked only when none of the correspondent
                                    // keys is present.
                                    JSONObject bodyData = body.getJSONObject("send_date");
                                    if (bodyData.has("error") && bodyData.has("value") && bodyData.getString("error").equals("invalid")) {
                                        return MailCommandStatus.SimpleErrorStatusFactory.INVALID_SEND_DATE.getStatus(TornadoSendRequest.this.getContext().getString(R.string.send_date_error));
                                    }
                                }
                            }
                            // Any 400 reply not matched above, including one without "body", falls
                            // back to the generic wrong-email message.
                            return new CommandStatus.SIMPLE_ERROR<>(TornadoSendRequest.this.getContext().getString(R.string.wrong_email));
                        } else if (apiStatus == 500) {
                            return handleServerError();
                        } else if (apiStatus == 403 || apiStatus <= 400 || apiStatus >= 600) {
                            // pass
                        } else {
                            // This branch handles API statuses 401 to 599 other than 403 and 500,
                            // for example 404 or 502. The earlier branch passes 403, everything up
                            // to 400 except 400 itself, and 600 or more on to default processing.
                            return new CommandStatus.SIMPLE_ERROR<>(TornadoSendRequest.this.getContext().getString(R.string.wrong_email));
                        }
                    } catch (JSONException e) {
                        // After logging, processing continues with the default handling below.
                        log.e("parsing json error", e);
                    }
                }
                // Non-200 HTTP replies, the passed API statuses and replies whose JSON failed to
                // parse all end here.
                return super.process();
            }

            private CommandStatus<?> handleServerError() throws JSONException {
                JSONObject jsonObject = new JSONObject(getResponse().getText());
                // With the custom delegate from getCustomDelegate, this yields
                // FAILED_BACKEND_QUOTE only for an "internal_error" body with a block quote
                // present.
                CommandStatus<?> commandStatus = getDelegate().onBadRequest(jsonObject);
                // The check compares exact classes, so only FAILED_BACKEND_QUOTE itself is kept.
                // Every other status is replaced by the wrong-email error.
                if (!commandStatus.getClass().equals(MailCommandStatus.FAILED_BACKEND_QUOTE.class)) {
                    return new CommandStatus.SIMPLE_ERROR<>(TornadoSendRequest.this.getContext().getString(R.string.wrong_email));
                }
                return commandStatus;
            }
        };
    }

    @NonNull
    @Override
    protected ServerCommandBase.DefaultTrafficListener createTrafficListener(Context context) {
        return new ServerCommandBase.DefaultTrafficListener(context) {
            @Override
            public void onTraffic(final long data) {
                // Each reported amount is added to the traffic counter, in place of the default
                // listener's onTraffic.
                getTrafficCounter().addTraffic(data);
            }
        };
    }

}

/*
 * Base for registration POST requests; its delegate turns a failed response into a
 * CommandStatus.ERROR holding one ErrorValue chosen from a status code.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.request.PostRequest;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.registration.ui.ErrorStatus;
import ru.pelraro.registration.ui.ErrorValue;

public abstract class BaseRegRequest<P, V> extends PostRequest<P, V> {

    protected BaseRegRequest(Context context, P params) {
        super(context, params);
    }

    protected BaseRegRequest(Context context, P params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    public abstract class BaseRegDelegate extends NetworkCommandBaseDelegate {

        @Override
        public CommandStatus<?> onError(NetworkCommand.Response response) {
            try {
                // The status inside the JSON body takes precedence over the HTTP status; if the
                // text is not JSON or lacks body or status, the HTTP status code is used with an
                // empty message.
                JSONObject json = new JSONObject(response.getText());
                String errorBody = json.getString("body");
                List<ErrorValue> errorValues = getErrorMessage(json.getInt("status"), errorBody);
                return new CommandStatus.ERROR<>(errorValues);
            } catch (JSONException ignored) {
                List<ErrorValue> errorValues = getErrorMessage(response.getStatusCode(), "");
                return new CommandStatus.ERROR<>(errorValues);
            }
        }

        /**
         * Maps a status to one ErrorValue, and only the default case carries the server's message:
         * 429 gives LIMIT_EXCEED_MIN with an empty message, while 500 gives SERVERERROR with the
         * body text. The returned list is immutable and always has exactly one element.
         */
        List<ErrorValue> getErrorMessage(int error, String valueResponse) {
            switch (error) {
                case HttpURLConnection.HTTP_FORBIDDEN:
                    return Collections.singletonList(new ErrorValue(ErrorStatus.ACCESS_DENIED, ""));
                case HttpURLConnection.HTTP_NOT_FOUND:
                    return Collections.singletonList(new ErrorValue(ErrorStatus.METHOD_UNAVAILABLE, ""));
                case 449:
                    return Collections.singletonList(new ErrorValue(ErrorStatus.LIMIT_EXCEED, ""));
                case 429:
                    return Collections.singletonList(new ErrorValue(ErrorStatus.LIMIT_EXCEED_MIN, ""));
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    return Collections.singletonList(new ErrorValue(ErrorStatus.SERVER_UNAVAILABLE, ""));
                default:
                    return Collections.singletonList(new ErrorValue(ErrorStatus.SERVERERROR, valueResponse));
            }
        }
    }
}

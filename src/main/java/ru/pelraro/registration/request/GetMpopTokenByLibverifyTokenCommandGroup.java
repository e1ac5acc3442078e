/*
 * Runs a two-step chain. The first step is a RequestCookieUrlByLibverifyToken command built from
 * account data and the two tokens. Only when that step returns OK with HTTP 200 does a
 * CookieRequestCommand follow, fed with the first step's body. onExecuteCommand inspects each
 * finished command and either appends the next step or sets the group's result.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import java.net.HttpURLConnection;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.registration.ui.AccountData;

public class GetMpopTokenByLibverifyTokenCommandGroup extends CommandGroup {

    private Context mContext;

    public GetMpopTokenByLibverifyTokenCommandGroup(Context context, AccountData data, String libverifyToken, String authToken) {
        mContext = context;
        addCommand(new RequestCookieUrlByLibverifyToken(mContext,
                new RequestCookieUrlByLibverifyToken.Params(data.getEmail(), libverifyToken, authToken,
                        data.getId(), data.getPhone(), data.getCode())));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        T result = super.onExecuteCommand(command, selector);
        // A 200 status queues the cookie request with the returned body, and any other status ends
        // the group with ERROR_WITH_STATUS_CODE carrying that code. A non-OK result from the first
        // step sets no group result here.
        if (command instanceof RequestCookieUrlByLibverifyToken && result instanceof CommandStatus.OK) {
            RequestCookieUrlByLibverifyToken.Result data = ((CommandStatus.OK<RequestCookieUrlByLibverifyToken.Result>) result).getData();
            if (data.getStatusCode() == HttpURLConnection.HTTP_OK) {
                addCommand(new CookieRequestCommand(mContext, data.getBody()));
            } else {
                setResult(new CommandStatus.ERROR_WITH_STATUS_CODE(data.getStatusCode()));
            }

        } else if (command instanceof CookieRequestCommand) {
            // The cookie request's result, whatever it is, becomes the group's result.
            setResult(result);
        }
        return result;
    }

}

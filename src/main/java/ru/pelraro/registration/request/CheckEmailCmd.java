/*
 * Sends a login and domain check on top of GetAltEmailByNameCmd's request. Its Params add those
 * two POST fields, and getCustomDelegate swaps in a delegate that changes only how a bad request
 * is read. The body string of that reply is passed to checkValues, and the result becomes the data
 * of an ERROR status.
 */
package ru.pelraro.registration.request;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.ErrorValue;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks whether the login the user typed is taken on the chosen domain, on the same "exists" call
 * as GetAltEmailByNameCmd, which also gives the alternatives; the OK result is a
 * GetAltEmailByNameCmd.Result. Field errors of a bad request come back as an ERROR with the
 * ErrorValue list, as the form shows them.
 */
@LogConfig(logLevel = Level.V, logTag = "CheckEmailCmd")
public class CheckEmailCmd<P extends CheckEmailCmd.Params> extends GetAltEmailByNameCmd<P> {

    private static final Log LOG = Log.getLog(CheckEmailCmd.class);

    public CheckEmailCmd(Context context, P params) {
        super(context, params);
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        // Returns a new delegate on each call; as an inner class, it belongs to this command
        // instance.
        return new CheckEmailDelegate();
    }

    public class CheckEmailDelegate extends GetAltEmailDelegate {

        @Override
        public CommandStatus<?> onBadRequest(JSONObject response) {
            try {
                // getString throws JSONException when the reply has no "body" key, which sends
                // control to the catch below.
                String body = response.getString("body");
                return new CommandStatus.ERROR<List<ErrorValue>>(checkValues(body));
            } catch (JSONException e) {
                LOG.e("Error parsing error response " + e);
                // The failure is logged and an ERROR without a field list is returned, so there
                // are no per-field errors to show.
                return new CommandStatus.ERROR();
            }
        }
    }

    /**
     * The name and birthday the alternatives are made from, plus the login and domain checked.
     */
    public static class Params extends GetAltEmailByNameCmd.Params {

        static final String PARAM_KEY_LOGIN = "login";
        static final String PARAM_KEY_DOMAIN = "domain";

        @Param(method = HttpMethod.POST, name = PARAM_KEY_LOGIN)
        private final String mLogin;

        @Param(method = HttpMethod.POST, name = PARAM_KEY_DOMAIN)
        private final String mRegistrationDomain;

        public Params(AccountData accountData) {
            // The one-argument form passes a null auth token to the superclass.
            this(accountData, null);
        }

        public Params(AccountData accountData, String authToken) {
            super(accountData, authToken);
            // Login and domain are copied from accountData only once, here, so later changes to
            // accountData are not sent.
            mLogin = accountData.getLogin();
            mRegistrationDomain = accountData.getRegistrationDomain();
        }
    }
}

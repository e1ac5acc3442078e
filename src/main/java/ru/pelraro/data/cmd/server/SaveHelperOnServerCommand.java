/*
 * Pushes one helper change to the server with an MPOP-authorized POST and returns the helper as
 * the server stores it. Params wraps a HelperUpdateTransaction and exposes its parts through the
 * getters that the @Param aliases name: the type always, and the state and the two increments only
 * when the transaction has them, null otherwise. The answer's "body" is parsed by
 * LoadHelpersFromServerCommand.parseHelper, so both commands read helpers the same way.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.helpers.DTOHelper;
import ru.pelraro.logic.helpers.HelperUpdateTransaction;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Saves a change of a helper on the server through api/v1/helpers/update: "type", and as far as
 * the change has them, "state", "show_increment" and "close_increment". The answer is the helper
 * as the server keeps it now: {"body": {"type", "state", "time", "show_count", "close_count"}}.
 */
@UrlPath(paths = {"api", "v1", "helpers", "update"})
public class SaveHelperOnServerCommand extends PostServerRequest<SaveHelperOnServerCommand.Params, DTOHelper> {

    public SaveHelperOnServerCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected DTOHelper onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // Reusing parseHelper ties this answer's format to the load command's; a change there
            // changes this command too.
            return LoadHelpersFromServerCommand.parseHelper(new JSONObject(response.getText()).getJSONObject("body"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "type", isRequired = true, alias = "getType")
        private final HelperUpdateTransaction mTransaction;
        /**
         * These static fields are always null and only carry the annotations; each alias names the
         * getter below that supplies the value.
         */
        @Param(method = HttpMethod.POST, name = "state", isRequired = true, alias = "getStateValue")
        private static final Object STATE = null;
        @Param(method = HttpMethod.POST, name = "show_increment", isRequired = true, alias = "getShowIncrementValue")
        private static final Object SHOW_INCREMENT = null;
        @Param(method = HttpMethod.POST, name = "close_increment", isRequired = true, alias = "getCloseIncrementValue")
        private static final Object CLOSE_INCREMENT = null;

        public Params(MailboxContext mailboxContext, HelperUpdateTransaction transaction) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mTransaction = transaction;
        }

        /**
         * The type is a primitive int, so it is always present.
         */
        public int getType() {
            return mTransaction.getType();
        }

        /**
         * Returns null rather than false when the transaction has no state, keeping "not set"
         * apart from a false state.
         */
        public Boolean getStateValue() {
            return mTransaction.hasState() ? mTransaction.getState() : null;
        }

        public Boolean getShowIncrementValue() {
            return mTransaction.hasShowIncrement() ? mTransaction.getShowIncrement() : null;
        }

        public Boolean getCloseIncrementValue() {
            return mTransaction.hasCloseIncrement() ? mTransaction.getCloseIncrement() : null;
        }

        /**
         * Every change is saved on its own.
         */
        @Override
        public boolean equals(Object o) {
            return this == o;
        }

        @Override
        public int hashCode() {
            // The identity hash agrees with the identity-based equals above.
            return System.identityHashCode(this);
        }
    }
}

/*
 * Reads one mail message from the legacy readmsg endpoint and parses it into MailMessageContent.
 * Params fixes most query parameters as constants and sends the message id and a
 * foreground/background mode. A custom delegate inspects each reply before normal handling. A
 * secure-folder marker records the folder as access-denied in the params' FolderState, a NoMSG
 * marker yields a no-message status, and an error reply with NoBody yields a no-body status.
 * Replies without these markers go on to parseMessage, which extracts the message object and hands
 * it to LegacyMailMessageContentParser.
 */
package ru.pelraro.data.cmd.server;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.LegacyMailMessageContentParser;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@UrlPath(paths = {"cgi-bin", "readmsg"})
@LogConfig(logLevel = Level.I, logTag = "MailMessageRequestCommand")
public class LegacyMailMessageRequestCommand extends GetServerRequest {

    private static final Log LOG = Log.getLog(LegacyMailMessageRequestCommand.class);

    @Override
    protected NetworkCommand.NetworkCommandBaseDelegate getCustomDelegate() {
        // A fresh delegate from createDelegate replaces the default one, so the marker checks
        // below run for this command's responses.
        return createDelegate();
    }

    @NonNull
    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // Runs after the delegate's checks, and expects the same index-2 array structure they
        // read.
        return parseMessage(response);
    }

    public static class Params extends ServerCommandBaseParams {
        @Param(method = HttpMethod.GET, name = "id")
        private final String mMailId;
        private final boolean mPlainText;

        /**
         * The alias matches getRegMode, which turns the initiator into the mode string.
         */
        @Param(method = HttpMethod.GET, name = "reqmode", alias = "getRegMode", isRequired = true)
        private final RequestInitiator mRequestInitiator;

        @Param(method = HttpMethod.GET, name = "func_name")
        private static final String FUNC_NAME = "get_messages_by_id";

        @Param(method = HttpMethod.GET, name = "no_banner")
        private static final String NO_BANNER = "Y";

        @Param(method = HttpMethod.GET, name = "ajax_call")
        private static final String AJAX_CALL = String.valueOf(1);

        @Param(method = HttpMethod.GET, name = "multi_msg_prev")
        private static final String MULTI_MSG_PREV = String.valueOf(0);

        @Param(method = HttpMethod.GET, name = "multi_msg_past")
        private static final String MULTI_MSG_PAST = String.valueOf(0);

        @Param(method = HttpMethod.GET, name = "mobile")
        private static final String MOBILE = String.valueOf(1);

        @Param(method = HttpMethod.GET, name = "let_body_type")
        private static final String BODY_TYPE = "let_body,let_body_converted,let_body,let_body_fw_plain,let_body_re_plain";

        public Params(String mailId, boolean plainText, RequestInitiator requestInitiator, String accountId, FolderState folderState) {
            super(accountId, folderState);
            this.mMailId = mailId;
            mPlainText = plainText;
            mRequestInitiator = requestInitiator;
        }

        public String getMailId() {
            return mMailId;
        }

        public boolean getPlaintext() {
            return mPlainText;
        }

        public String getRegMode() {
            // BACKGROUND gives "bg"; any other initiator, including null, gives "fg", since the
            // constant's equals receives the field as its argument.
            return RequestInitiator.BACKGROUND.equals(mRequestInitiator) ? "bg" : "fg";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // instanceof rather than a class check lets subclass instances compare equal to
            // Params.
            if (!(o instanceof Params)) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            // Equality and the hash use the mail id and plain-text flag on top of the superclass
            // fields.
            if (mPlainText != params.mPlainText) return false;
            return mMailId != null ? mMailId.equals(params.mMailId) : params.mMailId == null;

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mMailId != null ? mMailId.hashCode() : 0);
            result = 31 * result + (mPlainText ? 1 : 0);
            return result;
        }
    }

    protected ServerCommandBase<Params, MailMessageContent>.ServerCommandBaseDelegate createDelegate() {
        return new LegacyDelegate() {

            @Override
            public CommandStatus<?> onResponseOk(NetworkCommand.Response response) {
                try {
                    String responseText = response.getText();
                    JSONArray textWrapper = new JSONArray(responseText);
                    // The element at index 2 of the reply array decides the case: an object may be
                    // a folder-level answer, while an array holds the message.
                    Object secondProperty = textWrapper.get(2);
                    if (secondProperty instanceof JSONObject) {
                        JSONObject firstObj = (JSONObject) secondProperty;
                        // An IsSecure marker makes markAccessDenied record the folder id in the
                        // params' FolderState before FOLDER_ACCESS_DENIED for that folder is
                        // returned.
                        if (firstObj.has("IsSecure")) {
                            final long folderId = firstObj.getLong("FolderId");
                            ((Params) getParams()).getFolderState().markAccessDenied(folderId);
                            return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(folderId);
                        }
                    }
                    // If index 2 is not an array whose first entry is an object, getJSONArray or
                    // getJSONObject throws and the status becomes ERROR.
                    JSONObject text = textWrapper.getJSONArray(2).getJSONObject(0);
                    if (text.has("NoMSG")) {
                        // The NO_MSG status carries the mail id and login, identifying which
                        // message on which account was not found.
                        return new MailCommandStatus.NO_MSG(new AccountAndIDParams<>(((Params) getParams()).getMailId(), ((Params) getParams()).getLogin()));
                    }
                    // Only replies without either marker get the inherited OK handling.
                    return super.onResponseOk(response);
                } catch (JSONException e) {
                    return new CommandStatus.ERROR<Object>(e);
                }
            }

            @Override
            public CommandStatus<?> onError(NetworkCommand.Response response) {
                try {
                    final String template = response.getText();
                    // An empty body skips parsing and goes straight to the inherited error
                    // handling.
                    if (!TextUtils.isEmpty(template)) {
                        JSONArray arr = new JSONArray(template);
                        JSONObject genContent = arr.getJSONObject(2);
                        // NoBody in the object at index 2 turns a failed reply into NO_BODY; any
                        // JSON mismatch is ignored, so the inherited error status applies.
                        if (genContent.has("NoBody")) {
                            return new MailCommandStatus.NO_BODY();
                        }
                    }
                } catch (JSONException e) {
                    // do nothing ...
                }
                return super.onError(response);
            }
        };
    }

    @NonNull
    protected MailMessageContent parseMessage(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        JSONObject responseObject;
        try {
            final String content = response.getText();
            // Follows the same path as the delegate's check: the array at index 2, then its first
            // object.
            responseObject = (new JSONArray(content)).getJSONArray(2).getJSONObject(0);
            LegacyMailMessageContentParser parser =
                    new LegacyMailMessageContentParser(((Params) getParams()).getLogin(), getContext());
            return parser.parse(responseObject);
        } catch (JSONException e) {
            LOG.e("whtf??", e);
            // JSON failures become PostExecuteException tagged "json", with the original exception
            // as cause.
            throw new NetworkCommand.PostExecuteException("json", e);
        }
    }

    protected LegacyMailMessageRequestCommand() {
        super(null, null);
    }

}

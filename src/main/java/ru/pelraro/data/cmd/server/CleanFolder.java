/*
 * Empties a mail folder on the server with a POST to cgi-bin/clearfolder using legacy MPOP
 * authorization. Params carries the folder id plus fixed ajax_call and func_name form fields, and
 * onPrepareConnection adds a Referer header before the base setup runs. The custom delegate reads
 * the reply as a JSON array and inspects only its third element: a non-null Error field becomes an
 * ERROR status with that message; otherwise the command succeeds with an EmptyResult from
 * buildEmptyResult.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import com.my.mail.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@UrlPath(paths = {"cgi-bin", "clearfolder"})
@LogConfig(logTag = "CleanFolder", logLevel = Level.I)
public class CleanFolder extends PostServerRequest<CleanFolder.Params, EmptyResult> {

    private static final Log log = Log.getLog(CleanFolder.class);

    public CleanFolder(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    // Replaces the base delegate with the legacy one from createDelegate, so the JSON error check
    // below runs on an OK reply.
    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return createDelegate();
    }

    @Override
    protected void onPrepareConnection(NetworkService service) throws BadSessionException, IOException {
        // The Referer value comes from a string resource and is added before the base class
        // prepares the connection.
        service.addHeader("Referer", getContext().getString(R.string.request_header_referer_url));
        super.onPrepareConnection(service);
    }

    // Subclasses can override this to change response handling; the delegate returned here assumes
    // the reply is a JSON array with at least three elements.
    protected ServerCommandBase<Params, EmptyResult>.ServerCommandBaseDelegate createDelegate() {
        return new LegacyDelegate() {
            @Override
            public CommandStatus<?> onResponseOk(Response rsp) {
                try {
                    JSONArray jsonArray = new JSONArray(rsp.getText());
                    // Index 2 is fixed: a shorter array or a non-object at that position throws
                    // JSONException, which becomes an ERROR below.
                    JSONObject jsonObject = jsonArray.getJSONObject(2);
                    String errorMessage = null;
                    // isNull is true both when Error is absent and when it is JSON null, so either
                    // counts as success; for example [0, 0, {"Error":null}] succeeds.
                    if (!jsonObject.isNull("Error")) {
                        errorMessage = jsonObject.getString("Error");
                    }
                    if (errorMessage == null) {
                        // Success goes through buildEmptyResult, so a subclass override applies
                        // here as well as in onPostExecuteRequest.
                        return new CommandStatus.OK<>(buildEmptyResult(rsp));
                    } else {
                        return new CommandStatus.ERROR<>(errorMessage);
                    }
                } catch (JSONException e) {
                    // Parse failures and a failing buildEmptyResult both end as ERROR statuses
                    // carrying the exception instead of propagating.
                    return new CommandStatus.ERROR<>(e);
                } catch (PostExecuteException e) {
                    return new CommandStatus.ERROR<>(e);
                }
            }
        };
    }

    @Override
    protected EmptyResult onPostExecuteRequest(Response rsp) throws PostExecuteException {
        return buildEmptyResult(rsp);
    }

    // Returns a fresh EmptyResult; the throws clause lets subclasses fail the command from this
    // hook.
    protected EmptyResult buildEmptyResult(Response rsp) throws PostExecuteException {
        return new EmptyResult();
    }

    public static class Params extends ServerCommandBaseParams {

        /**
         * Sent as the POST field folder; the two static fields below are declared as POST fields
         * with constant values.
         */
        @Param(name = "folder", method = HttpMethod.POST)
        private final long mFolderId;

        @Param(name = "ajax_call", method = HttpMethod.POST)
        private final static String AJAX_CALL = "1";

        @Param(name = "func_name", method = HttpMethod.POST)
        private final static String FUNC_NAME = "clear_folder";

        public Params(MailboxContext mailboxContext, long folderId) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mFolderId = folderId;
        }

        /**
         * Equality adds the folder id to whatever the base class compares, so two clears of the
         * same folder with equal base params compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            Params params = (Params) o;

            return mFolderId == params.mFolderId;

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the 64-bit id into an int by XOR of its halves: for id 5 the term is 5, and
            // for 1L<<32 it is 1.
            result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
            return result;
        }
    }

}

/*
 * Builds and sends the request that moves the given message ids to a target folder, using the
 * LEGACY_MPOP authorization type. Params adds the target folder and fixed flags to the base move
 * parameters, and returns the remove and confirm values only when the target is folder -1. The
 * response goes through a LegacyResponseProcessor subclass. When the status shows an access
 * problem, it reads the denied folder from the response, marks that folder in the shared folder
 * state and returns FOLDER_ACCESS_DENIED. Otherwise the default legacy processing applies, and a
 * successful move yields an EmptyResult.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.network.Param;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.LegacyResponseProcessor;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Команда перемещения писем в другую папку.
 */
@UrlPath(paths = {"cgi-bin", "movemsg"})
@LogConfig(logLevel = Level.I, logTag = "MoveMessage")
public class MoveMessage extends BaseMoveMessageRequest {
    private static final Log log = Log.getLog(MoveMessage.class);

    // Legacy delegate with an extra hook that turns a denied folder id into a command status;
    // createLegacyDelegate supplies the implementation used here.
    private abstract class CustomLegacyDelegate extends ServerCommandBase<MoveMessage.Params, EmptyResult>.LegacyDelegate {
        abstract CommandStatus<?> createFolderStatus(long folderId);
    }

    public static class Params extends BaseMoveMessageRequest.Params {

        /**
         * The AJAX_MODE, AJAX_CALL and NO_REDIR constants are each sent as "1" on every request.
         */
        @Param(method = HttpMethod.GET, name = "ajaxmode")
        private static final String AJAX_MODE = String.valueOf(1);
        @Param(method = HttpMethod.GET, name = "ajax_call")
        private static final String AJAX_CALL = String.valueOf(1);
        @Param(method = HttpMethod.GET, name = "noredir")
        private static final String NO_REDIR = String.valueOf(1);
        /**
         * Target folder, sent as the "folder" GET parameter; the value -1 also switches on
         * getRemove and getConfirm.
         */
        @Param(method = HttpMethod.GET, name = "folder")
        final long mFolderIdTo;

        @Param(method = HttpMethod.POST, name = "confirm", isRequired = true)
        private static final String confirm = "on";

        @Param(method = HttpMethod.POST, name = "remove", isRequired = true)
        private static final String remove = "1";
        /**
         * Kept so MoveMessageCommandGroup can build a second Params for the same mailbox.
         */
        private final MailboxContext mMailboxContext;

        public Params(MailboxContext mailboxContext, long folderIdTo, String... mailMessageIds) {
            super(mailboxContext, mailMessageIds);
            mFolderIdTo = folderIdTo;
            mMailboxContext = mailboxContext;
        }

        public MailboxContext getMailboxContext() {
            return mMailboxContext;
        }

        /**
         * Two Params are equal when they have the same class, pass the base equality and share the
         * target folder; the mailbox context is not compared.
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

            return mFolderIdTo == params.mFolderIdTo;

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the long into an int by XOR-ing its high and low halves, so folder 5 gives 5
            // and folder -1 gives 0.
            result = 31 * result + (int) (mFolderIdTo ^ (mFolderIdTo >>> 32));
            return result;
        }

        // remove and confirm are sent only when the target folder is -1
        public String getRemove() {
            if (-1L == mFolderIdTo) {
                return remove;
            }
            return null;
        }

        /**
         * Same rule as getRemove: any folder other than -1 gets null.
         */
        public String getConfirm() {
            if (-1L == mFolderIdTo) {
                return confirm;
            }
            return null;
        }

        public long getFolderIdTo() {
            return mFolderIdTo;
        }

        @Override
        public String toString() {
            // Only the target folder is printed; NoSpam appends the ids.
            return "mFolderIdTo = " + mFolderIdTo;
        }

    }

    public MoveMessage(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.LEGACY_MPOP;
    }

    @Override
    protected NetworkCommand.NetworkCommandBaseDelegate getCustomDelegate() {
        // The custom delegate is the legacy one, so createFolderStatus is available during
        // processing.
        return createLegacyDelegate();
    }

    protected EmptyResult buildResult(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The response carries nothing the caller needs, so it is not read.
        return new EmptyResult();
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return buildResult(response);
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi api, NetworkCommand.NetworkCommandBaseDelegate delegate) {
        return new LegacyResponseProcessor(response, delegate) {
            @Override
            public CommandStatus<?> process() {
                // The status parsed by the delegate is checked for access-denied markers before
                // the default processing can treat the reply as a plain result.
                if (isAccessDenied(getDelegate().getResponseStatus(getResponse().getText()))) {
                    long folderToState;
                    try {
                        String response = getResponse().getText();
                        // The reply is expected to be a JSON array whose element at index 2 holds
                        // a numeric "Folder", so [a, b, {"Folder": 7}] gives 7.
                        JSONArray rootArray = new JSONArray(response);
                        JSONObject commandResponse = rootArray.getJSONObject(2);
                        folderToState = commandResponse.getLong("Folder");
                    } catch (JSONException e) {
                        // If the text is not such an array, has fewer than three elements or lacks
                        // "Folder", the requested target folder is used instead.
                        folderToState = ((Params) getParams()).mFolderIdTo;
                    }

                    // A fresh delegate is created here only to mark the folder and build the
                    // status.
                    return createLegacyDelegate().createFolderStatus(folderToState);
                }
                return super.process();
            }

            // InvalidPassword and AccessDenied are searched for in the status string; Redirect
            // counts only if the raw response text also contains folderlogin.
            private boolean isAccessDenied(String response) {// InvalidPassword / AccessDenied / Redirect(folderlogin)
                return response.contains("InvalidPassword") ||
                        response.contains("AccessDenied") ||
                        (response.contains("Redirect")
                                && getResponse().getText().contains("folderlogin"));
            }
        };
    }

    protected CustomLegacyDelegate createLegacyDelegate(){
        return new CustomLegacyDelegate() {
            @Override
            CommandStatus<?> createFolderStatus(long folderTo) {
                ((Params) getParams()).getFolderState().markAccessDenied(folderTo);
                return new NetworkCommandStatus.FOLDER_ACCESS_DENIED(folderTo);
            }
        };
    }
}

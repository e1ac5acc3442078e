/*
 * Groups a GET for one message's smart replies with an optional database save. The constructor
 * queues only the Request. onExecuteCommand runs for each command of the group: it copies the
 * Request's status into the group result and, when that status is OK with at least one text,
 * queues a SaveSmartReplyCommand. The login and message id kept on the group tag every SmartReply
 * saved. The save can only follow the request, because it is added after the request has returned.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.database.SaveSmartReplyCommand;
import ru.pelraro.data.entities.SmartReply;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks the server for the smart replies of one message and stores them, so the message is not
 * asked for again. The group's result is the status of the request: OK with the reply texts, or the
 * request's error.
 */
@LogConfig(logLevel = Level.D, logTag = "SmartReplyRequestCmd")
public class SmartReplyRequestCmd extends CommandGroup {

    private static final Log LOG = Log.getLog(SmartReplyRequestCmd.class);

    private final Context context;
    private final String login;
    private final String msgId;

    public SmartReplyRequestCmd(Context context, MailboxContext mailboxContext, String msgId) {
        this.context = context;
        this.login = MailboxContextUtil.getLogin(mailboxContext);
        this.msgId = msgId;
        // Until the Request has run, the group's result stays NOT_EXECUTED.
        setResult(new CommandStatus.NOT_EXECUTED<>());
        addCommand(new Request(context, new Params(login, MailboxContextUtil.asFolderState(mailboxContext), msgId)));
    }

    public String getMsgId() {
        return msgId;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        // CommandGroup runs the command first. Only the Request's outcome is looked at; the save
        // command's result passes back unchanged and does not replace the group result.
        T result = super.onExecuteCommand(command, selector);
        if (command instanceof Request) {
            setResult(result);
            if (NetworkCommand.statusOK(result)) {
                // On OK the status data is the list that Request.onPostExecuteRequest built, hence
                // the unchecked cast.
                List<String> replies = (List<String>) ((CommandStatus<?>) result).getData();
                LOG.d("Received " + replies.size() + " smart replies for " + msgId);
                List<SmartReply> smartReplies = new ArrayList<>(replies.size());
                for (String reply : replies) {
                    smartReplies.add(new SmartReply(login, msgId, reply));
                }
                // An empty reply list, for instance from an answer without a replies array, queues
                // no save.
                if (!smartReplies.isEmpty()) {
                    addCommand(new SaveSmartReplyCommand(context, smartReplies));
                }
            }
        }
        return result;
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "id")
        private final String mMessageId;

        public Params(String login, FolderState folderState, String messageId) {
            super(login, folderState);
            mMessageId = messageId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // Equal when the base login and folder state match and the message ids match, with two
            // nulls counting as equal.
            return mMessageId != null ? mMessageId.equals(params.mMessageId) : params.mMessageId == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mMessageId != null ? mMessageId.hashCode() : 0);
            return result;
        }
    }

    /**
     * The smart replies of a message from api/v1/messages/smartreply: {"status": 200, "body":
     * {"replies": ["text", ..]}}; a message without replies gives an empty list.
     */
    @UrlPath(paths = {"api", "v1", "messages", "smartreply"})
    static class Request extends GetServerRequest<Params, List<String>> {

        Request(Context context, Params params) {
            super(context, params);
        }

        @Override
        protected MailAuthorizationApiType getAuthorizationApiType() {
            return MailAuthorizationApiType.TORNADO_MPOP;
        }

        @Override
        protected List<String> onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
            try {
                // Text that is not JSON or has no body object throws JSONException, which is
                // turned into PostExecuteException. A missing replies key only yields an empty
                // list.
                JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
                JSONArray array = body.optJSONArray("replies");
                List<String> replies = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // Texts keep the order the server sent them in.
                        replies.add(array.getString(i));
                    }
                }
                return replies;
            } catch (JSONException e) {
                throw new NetworkCommand.PostExecuteException(e);
            }
        }
    }
}

/*
 * Fetches the attachment list of one message and keeps only the money-transfer attachments.
 * onPostExecuteRequest parses the response and picks the entries whose "type" is "money". It
 * parses each of them with MoneyFactory.MailAttachMoneyFactory and stamps it with the account name
 * carried in Params, and the result wraps that list. Only the message id is annotated as a query
 * parameter; the account name has no @Param and is used only to stamp the results.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.MoneyFactory;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.utils.JsonUtils;

/**
 * The attachments of a message ("id") from api/v1/messages/attaches: {"body": {"attaches": [..]}}
 * with the "type" of each as in the message itself; the money transfers among them are read.
 */
@UrlPath(paths = {"api", "v1", "messages", "attaches"})
public class MessageAttachesRequestCommand extends GetServerRequest<MessageAttachesRequestCommand.Params, MessageAttachesRequestCommand.Result> {

    public MessageAttachesRequestCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A missing "body" or "attaches" makes these calls throw, and the exception is
            // rethrown as PostExecuteException, so an answer without attachments must still carry
            // an array.
            JSONArray attaches = new JSONObject(response.getText()).getJSONObject("body").getJSONArray("attaches");
            MoneyFactory.MailAttachMoneyFactory factory = new MoneyFactory.MailAttachMoneyFactory();
            List<AttachMoney> money = new ArrayList<>();
            for (int i = 0; i < attaches.length(); i++) {
                JSONObject attach = attaches.getJSONObject(i);
                // An entry with no "type" defaults to "attach" and is skipped. The comparison is
                // case-sensitive, so only the exact string "money" is kept; entries typed "money",
                // untyped and "image" give one item.
                if ("money".equals(JsonUtils.getStringOrDefault(attach, "type", "attach"))) {
                    AttachMoney item = factory.parseMailAttach(attach);
                    // Reads the package-private field directly, which ties each item to the
                    // account named in the request.
                    item.setAccount(getParams().mAccountName);
                    money.add(item);
                }
            }
            return new Result(money);
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * Package-private so the command can read it. It is not a request parameter, yet it takes
         * part in equals and hashCode.
         */
        final String mAccountName;
        @Param(method = HttpMethod.GET, name = "id")
        private final String mMessageId;

        public Params(String accountName, String messageId, String login, FolderState folderState) {
            super(login, folderState);
            mAccountName = accountName;
            mMessageId = messageId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            if (mAccountName != null ? !mAccountName.equals(params.mAccountName) : params.mAccountName != null) return false;
            return mMessageId != null ? mMessageId.equals(params.mMessageId) : params.mMessageId == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mAccountName != null ? mAccountName.hashCode() : 0);
            result = 31 * result + (mMessageId != null ? mMessageId.hashCode() : 0);
            return result;
        }
    }

    // Holds the money attachments in response order. This command always passes a list, which is
    // empty when nothing matched.
    public static class Result {
        private final Collection<AttachMoney> moneyAttaches;

        public Result(Collection<AttachMoney> moneyAttaches) {
            this.moneyAttaches = moneyAttaches;
        }

        public Collection<AttachMoney> getMoneyAttaches() {
            return moneyAttaches;
        }
    }
}

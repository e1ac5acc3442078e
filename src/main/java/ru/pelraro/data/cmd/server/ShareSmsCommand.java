/*
 * Builds one authorized POST that asks the server to text a set of contacts. Params copies each
 * contact's connect string into a phone list at construction. The framework posts that list as a
 * JSON string through the getPhonesJson alias, next to the message type. Nothing is read from the
 * answer, so the command's status alone tells whether the request went through. Equality covers
 * the base login and folder state, the phones and the type.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Has the server send an SMS telling the chosen contacts the user's new address, through
 * api/v1/user/share/sms: "phones" (JSON array of the numbers) and "type" (the kind of message).
 */
@UrlPath(paths = {"api", "v1", "user", "share", "sms"})
public class ShareSmsCommand extends PostServerRequest<ShareSmsCommand.Params, EmptyResult> {

    public ShareSmsCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        // Same TORNADO_MPOP authorization as the mail variant of this request.
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The answer body is ignored and an EmptyResult is returned.
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "phones", isRequired = true, alias = "getPhonesJson")
        private final List<String> mPhones;
        @Param(method = HttpMethod.POST, name = "type")
        private final String mMessageType;

        public Params(MailboxContext mailboxContext, List<Contact> contacts, String messageType) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            // One entry per contact in the given order, with no de-duplication; an empty contact
            // list yields [].
            mPhones = new ArrayList<>(contacts.size());
            for (Contact contact : contacts) {
                mPhones.add(contact.getConnectData());
            }
            mMessageType = messageType;
        }

        public String getPhonesJson() {
            // Alias target for mPhones; numbers p1 and p2 post as ["p1","p2"].
            return new JSONArray(mPhones).toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            if (!mPhones.equals(params.mPhones)) return false;
            // Two null message types count as equal, matching the 0 that hashCode uses for a null
            // type.
            return mMessageType != null ? mMessageType.equals(params.mMessageType) : params.mMessageType == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + mPhones.hashCode();
            result = 31 * result + (mMessageType != null ? mMessageType.hashCode() : 0);
            return result;
        }
    }
}

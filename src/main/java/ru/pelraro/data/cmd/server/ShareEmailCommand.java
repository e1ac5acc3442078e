/*
 * Builds one authorized POST that asks the server to mail a set of contacts. Params turns the
 * contacts into their connect strings when it is built. The framework reads the annotated fields
 * and, through the alias, posts the address list as one JSON string. The answer body is dropped,
 * so the command reports only success or failure through its status. Params equality also takes in
 * the login and folder state of the base class, so two requests are equal only when all of these
 * match.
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
 * Has the server send a mail telling the chosen contacts the user's new address, through
 * api/v1/user/share/email: "emails" (JSON array of the addresses) and "type" (the kind of message).
 * The mail counterpart of ShareSmsCommand.
 */
@UrlPath(paths = {"api", "v1", "user", "share", "email"})
public class ShareEmailCommand extends PostServerRequest<ShareEmailCommand.Params, EmptyResult> {

    public ShareEmailCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        // Uses the TORNADO_MPOP authorization, as the SMS, session and token requests in this
        // package do.
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // The body is never read; any answer that gets this far gives an EmptyResult.
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "emails", isRequired = true, alias = "getEmailsJson")
        private final List<String> mEmails;
        @Param(method = HttpMethod.POST, name = "type")
        private final String mMessageType;

        public Params(MailboxContext mailboxContext, List<Contact> contacts, String messageType) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            // Sized to the number of contacts. Each contact's getConnectData value goes in, in
            // list order, so duplicates stay and an empty contact list posts [].
            mEmails = new ArrayList<>(contacts.size());
            for (Contact contact : contacts) {
                mEmails.add(contact.getConnectData());
            }
            mMessageType = messageType;
        }

        public String getEmailsJson() {
            // Reached through the alias on mEmails; addresses a and b give ["a","b"].
            return new JSONArray(mEmails).toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            if (!mEmails.equals(params.mEmails)) return false;
            // A null message type equals only another null type, matching the 0 that hashCode uses
            // for it.
            return mMessageType != null ? mMessageType.equals(params.mMessageType) : params.mMessageType == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + mEmails.hashCode();
            result = 31 * result + (mMessageType != null ? mMessageType.hashCode() : 0);
            return result;
        }
    }
}

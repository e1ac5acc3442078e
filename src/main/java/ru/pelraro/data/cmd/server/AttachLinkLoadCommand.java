/*
 * Fetches the attachment links of one message. Params sends group, from and id as GET fields, and
 * the request authorizes through TORNADO_MPOP. onPostExecuteRequest turns each entry of the links
 * array into an AttachLink through PlainAttachFactory.AttachLinkFactory and returns them in a
 * Result.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.PlainAttachFactory;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * The current links of a message's large attachments (attachments kept as links), from
 * api/v1/messages/attaches/links: "group" (the links' group id), "from", "id" (the message). The
 * answer is {"body": {"links": [{"name", "content_type", "size", "duedate", "href": {"download"}},
 * ..]}}.
 */
@UrlPath(paths = {"api", "v1", "messages", "attaches", "links"})
public class AttachLinkLoadCommand extends GetServerRequest<AttachLinkLoadCommand.Params, AttachLinkLoadCommand.Result> {

    public AttachLinkLoadCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A missing body or links key throws JSONException; an empty array yields an empty
            // Result.
            JSONArray array = new JSONObject(response.getText()).getJSONObject("body").getJSONArray("links");
            // One factory instance parses every link of this response.
            PlainAttachFactory.AttachLinkFactory factory = new PlainAttachFactory.AttachLinkFactory();
            List<AttachLink> links = new ArrayList<>(array.length());
            // Links keep the server's order; the list is built with the array's length as its
            // capacity.
            for (int i = 0; i < array.length(); i++) {
                links.add(factory.parseLink(array.getJSONObject(i)));
            }
            return new Result(links);
        } catch (JSONException | RuntimeException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "group")
        private final String mGroupId;
        @Param(method = HttpMethod.GET, name = "from")
        private final String mFrom;
        @Param(method = HttpMethod.GET, name = "id")
        private final String mMessageId;

        /**
         * Group id, sender and message id are kept as given, nulls included; the base params take
         * login and folder state.
         */
        public Params(String groupId, String from, String messageId, String login, FolderState folderState) {
            super(login, folderState);
            mGroupId = groupId;
            mFrom = from;
            mMessageId = messageId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // The base params' equals runs first, then group, sender and message id; a null field
            // equals only null.
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            if (mGroupId != null ? !mGroupId.equals(params.mGroupId) : params.mGroupId != null) return false;
            if (mFrom != null ? !mFrom.equals(params.mFrom) : params.mFrom != null) return false;
            return mMessageId != null ? mMessageId.equals(params.mMessageId) : params.mMessageId == null;
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, with each null hashing as 0, so equal params hash
            // alike.
            int result = super.hashCode();
            result = 31 * result + (mGroupId != null ? mGroupId.hashCode() : 0);
            result = 31 * result + (mFrom != null ? mFrom.hashCode() : 0);
            result = 31 * result + (mMessageId != null ? mMessageId.hashCode() : 0);
            return result;
        }
    }

    // Exposes the links as a Collection over the parsed list, in server order.
    public static class Result {
        private final Collection<AttachLink> links;

        public Result(Collection<AttachLink> links) {
            this.links = links;
        }

        public Collection<AttachLink> getLinks() {
            return links;
        }
    }
}

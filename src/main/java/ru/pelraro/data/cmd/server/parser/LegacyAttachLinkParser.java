/*
 * Turns one attach link JSON object into an AttachLink owned by the given message content. Its
 * download link and due date are what applyAttachLinkInfo later copies from the first link onto
 * the content.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.utils.JsonUtils;

public class LegacyAttachLinkParser extends JSONParser {
    private MailMessageContent messageContent;
    private final Context context;

    public LegacyAttachLinkParser(Context context, MailMessageContent messageContent) {
        this.context = context;
        this.messageContent = messageContent;
    }

    @Override
    public AttachLink parse(JSONObject source) throws JSONException {
        return parseLink(source);
    }

    public AttachLink parseLink(JSONObject jsonObject) throws JSONException {
        AttachLink attachLink = new AttachLink();
        // File id and static file are always null for links parsed here.
        attachLink.setFileId(null);
        attachLink.setStaticFile(null);
        attachLink.setName(JsonUtils.getStringOrDefault(jsonObject, "name", null));
        attachLink.setContentType(JsonUtils.getStringOrDefault(jsonObject, "ext", null));
        // Unlike the cloud parser, this reads size from "size", with a default of 0.
        attachLink.setSize(JsonUtils.getLongOrDefault(jsonObject, "size", 0));
        attachLink.setDownloadLink(JsonUtils.getStringOrDefault(jsonObject, "downloadlink", null));
        attachLink.setDueDate(JsonUtils.getStringOrDefault(jsonObject, "duedate", null));
        attachLink.setMessageContent(messageContent);
        // Computed last, so the helper sees every other field already set.
        attachLink.setPrefetchPath(AttachmentHelper.getAttachPath(context, messageContent, attachLink));
        return attachLink;
    }
}

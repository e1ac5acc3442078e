/*
 * Turns one cloud attachment JSON object into an AttachCloud tied to the message content given at
 * construction, including a local prefetch path from AttachmentHelper.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.utils.JsonUtils;

public class LegacyAttachCloudParser extends JSONParser {
    private MailMessageContent messageContent;
    private final Context context;

    public LegacyAttachCloudParser(Context context, MailMessageContent messageContent) {
        this.context = context;
        this.messageContent = messageContent;
    }

    @Override
    public AttachCloud parse(JSONObject source) throws JSONException {
        return parseCloud(source);
    }

    public AttachCloud parseCloud(JSONObject jsonObject) throws JSONException {
        AttachCloud attachCloud = new AttachCloud();
        attachCloud.setName(JsonUtils.getStringOrDefault(jsonObject, "name", null));
        attachCloud.setContentType(JsonUtils.getStringOrDefault(jsonObject, "ext", null));
        // Size comes from "size_exact" and defaults to 0.
        attachCloud.setSize(JsonUtils.getLongOrDefault(jsonObject, "size_exact", 0));
        String downloadLink = JsonUtils.getStringOrDefault(jsonObject, "downloadlink", null);
        // A leading "/public/" is cut off, so "/public/abc" is stored as "abc"; other links are
        // kept as they are.
        attachCloud.setDownloadLink(downloadLink.startsWith("/public/") ? downloadLink.substring("/public/".length()) : downloadLink);
        attachCloud.setMessageContent(messageContent);
        // Computed last, so the helper receives an object whose name, type, size, link and owning
        // content are already set.
        attachCloud.setPrefetchPath(AttachmentHelper.getAttachPath(context, messageContent, attachCloud));
        return attachCloud;
    }
}

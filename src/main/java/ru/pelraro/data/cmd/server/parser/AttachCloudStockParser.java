/*
 * Parses attachment JSON objects whose "type" is "cloud_stock" into AttachCloudStock entities.
 * accepts treats a missing "type" as "attach", so such objects do not match. parse delegates to
 * parseStock, which reads the file fields, links the entity to the owning message content and
 * computes its prefetch path.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.utils.JsonUtils;

public class AttachCloudStockParser extends JSONParser {

    private final Context context;
    private final MailMessageContent messageContent;

    public AttachCloudStockParser(Context context, MailMessageContent messageContent) {
        this.context = context;
        this.messageContent = messageContent;
    }

    @Override
    protected boolean accepts(JSONObject json) {
        return JsonUtils.getStringOrDefault(json, "type", "attach").equals("cloud_stock");
    }

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return parseStock(json);
    }

    /**
     * Missing id, name and content_type fall back to null and a missing size to 0. The "href"
     * object is required, and getJSONObject throws JSONException when it is absent, while
     * "download" inside it is optional. The prefetch path is computed after every field is set.
     */
    public AttachCloudStock parseStock(JSONObject json) throws JSONException {
        AttachCloudStock attach = new AttachCloudStock();

        attach.setFileId(JsonUtils.getStringOrDefault(json, "id", null));
        attach.setName(JsonUtils.getStringOrDefault(json, "name", null));
        attach.setContentType(JsonUtils.getStringOrDefault(json, "content_type", null));
        attach.setSize(JsonUtils.getLongOrDefault(json, "size", 0L));
        attach.setDownloadLink(JsonUtils.getStringOrDefault(json.getJSONObject("href"), "download", null));

        attach.setMessageContent(messageContent);
        attach.setPrefetchPath(AttachmentHelper.getAttachPath(context, messageContent, attach));

        return attach;
    }
}

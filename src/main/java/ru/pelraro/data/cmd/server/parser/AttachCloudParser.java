/*
 * Parses attachment JSON objects whose "type" is "cloud" into AttachCloud entities. accepts
 * selects them, and an object without "type" counts as "attach", so it does not match. parse
 * delegates to parseCloud, which builds the entity with AttachCloudFactory, links it to the owning
 * message content and sets its prefetch path.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.utils.JsonUtils;

public class AttachCloudParser extends JSONParser {

    private final Context context;
    private final PlainAttachFactory<AttachCloud> factory;

    private final MailMessageContent messageContent;

    public AttachCloudParser(Context context, @NonNull MailMessageContent messageContent) {
        this.context = context;
        this.messageContent = messageContent;
        factory = new PlainAttachFactory.AttachCloudFactory();
    }

    @Override
    protected boolean accepts(JSONObject json) {
        return JsonUtils.getStringOrDefault(json, "type", "attach").equals("cloud");
    }

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return parseCloud(json);
    }

    public AttachCloud parseCloud(JSONObject json) throws JSONException {
        AttachCloud attach = factory.parse(json);
        attach.setMessageContent(messageContent);
        // The path is computed last, from the context, the message content and the attachment,
        // after the factory has filled the attachment's fields.
        attach.setPrefetchPath(AttachmentHelper.getAttachPath(context, messageContent, attach));
        return attach;
    }
}

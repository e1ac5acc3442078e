/*
 * Parses attachment JSON objects whose "type" is "link" into AttachLink entities. accepts treats a
 * missing "type" as "attach", so such objects do not match. parse delegates to parseLink, which
 * builds the entity with AttachLinkFactory, links it to the owning message content and sets its
 * prefetch path.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.utils.JsonUtils;

public class AttachLinkParser extends JSONParser {

    private final Context context;
    private final PlainAttachFactory.AttachLinkFactory factory;

    private final MailMessageContent messageContent;

    public AttachLinkParser(Context context, MailMessageContent messageContent) {
        this.context = context;
        this.messageContent = messageContent;
        factory = new PlainAttachFactory.AttachLinkFactory();
    }

    @Override
    protected boolean accepts(JSONObject json) {
        return JsonUtils.getStringOrDefault(json, "type", "attach").equals("link");
    }

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return parseLink(json);
    }

    /**
     * The factory fills the link fields first, and the prefetch path is then derived from the
     * context, the message content and the finished attachment.
     */
    public AttachLink parseLink(JSONObject json) throws JSONException {
        AttachLink attach = factory.parseLink(json);
        attach.setMessageContent(messageContent);
        attach.setPrefetchPath(AttachmentHelper.getAttachPath(context, messageContent, attach));
        return attach;
    }

}

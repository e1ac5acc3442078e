/*
 * Parses attachment JSON objects whose "type" is "money" into AttachMoney entities. A missing
 * "type" counts as "attach", so such objects do not match. MailAttachMoneyFactory builds the
 * entity, which is then tied to the owning message content.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.utils.JsonUtils;

public class AttachMoneyParser extends JSONParser {

    private final MoneyFactory<AttachMoney> factory;

    private final MailMessageContent messageContent;

    public AttachMoneyParser(MailMessageContent messageContent) {
        this.messageContent = messageContent;
        factory = new MoneyFactory.MailAttachMoneyFactory();
    }

    @Override
    protected boolean accepts(JSONObject json) {
        return JsonUtils.getStringOrDefault(json, "type", "attach").equals("money");
    }

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return parseMoney(json);
    }

    /**
     * The account is taken from the message content. Unlike the other attachment parsers shown, no
     * prefetch path is set here.
     */
    public AttachMoney parseMoney(JSONObject json) throws JSONException {
        AttachMoney attach = factory.parse(json);
        attach.setAccount(messageContent.getAccount());
        attach.setMessageContent(messageContent);
        return attach;
    }

}

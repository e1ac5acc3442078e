/*
 * Turns one message object of a server list answer into a MailMessage for the account the parser
 * was made with. buildMessage fills the fields in a fixed order: the required id first, then
 * optional fields with their defaults, then the flags and correspondents through the inherited
 * helpers, and the payments meta last. The subject and snippet go through the inherited truncation
 * helpers, and the snippet source is taken from extractString, which subclasses can override.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.utils.JsonUtils;
import ru.pelraro.utils.StringEscapeUtils;

/**
 * Reads a message of the api/v1 answers: "id", "folder", "date" (seconds), "subject", "snippet",
 * "priority", "thread_id", "transaction_category", the "flags", the "correspondents" and "meta" (the
 * payments meta array, kept as it is). The id is
 * required; everything else falls back to defaults. Subject and snippet are cut to the limit the
 * parser is made with.
 */
public class JsonMessageParser extends SingleMessageParser<JSONObject> {

    /**
     * One instance, shared by every parser of this class, reads the transaction category from each
     * message object.
     */
    private static final TransactionCategoryParser CATEGORY_PARSER = new TransactionCategoryParser();

    /**
     * Written into every message this parser builds, so all of them belong to the same account.
     */
    private final String account;

    public JsonMessageParser(String account, int limit) {
        super(limit);
        this.account = account;
    }

    public MailMessage parseMessage(JSONObject json) throws JSONException {
        return buildMessage(json);
    }

    public MailMessage buildMessage(JSONObject data) throws JSONException {
        MailMessage message = new MailMessage();
        message.setId(data.getString("id"));
        // The server id is copied into the meta data only after setId, so a missing "id" has
        // already thrown and never reaches this line.
        message.setMetaData("{from JsonMessageParser}," + "server_id = " + message.getId());
        message.setAccountName(account);
        message.setFolderId(JsonUtils.getLongOrDefault(data, "folder", 0));
        // The server sends seconds, so the value is multiplied by 1000: 90 becomes 90000 ms. A
        // missing date takes the current time, cut to whole seconds by the division before the
        // multiplication.
        message.setDate(new Date(JsonUtils.getLongOrDefault(data, "date", System.currentTimeMillis() / 1000L) * 1000L));
        // HTML entities are unescaped before truncation, so the cut counts decoded characters
        // rather than entity text.
        message.setSubject(truncateHalf(StringEscapeUtils.unescapeHtml(JsonUtils.getStringOrDefault(data, "subject", ""))));
        message.setSnippet(truncateToLimit(extractString(data)));
        // Priority 3 is the value passed on when the field is missing.
        message.setPriority(new MailPriority.Parser().parse(JsonUtils.getIntOrDefault(data, "priority", 3)));
        message.setMailThreadId(JsonUtils.getStringOrDefault(data, "thread_id", null));
        message.setTransactionCategory(CATEGORY_PARSER.parseCategory(data));
        applyFlags(data, message);
        applyCorrespondents(data, message);
        // The meta array is kept as its JSON text; when "meta" is absent the setter is never
        // called and the entity keeps its own value.
        JSONArray meta = JsonUtils.getJSONArrayOrNull(data, "meta");
        if (meta != null) {
            message.setMailPaymentsMeta(meta.toString());
        }
        return message;
    }

    /**
     * The text shown for the message in the list: its snippet, empty when there is none.
     */
    protected String extractString(JSONObject object) throws JSONException {
        return JsonUtils.getStringOrDefault(object, "snippet", "");
    }
}

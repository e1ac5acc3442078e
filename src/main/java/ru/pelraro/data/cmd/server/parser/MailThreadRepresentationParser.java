/*
 * Turns the "representations" array of a thread into MailThreadRepresentation objects, one per
 * array element, each linked to the thread given to the constructor. parse(JSONArray) passes the
 * array to the inherited parseArray, which calls parse(JSONObject) for every element. Fields are
 * read in the same way as for single messages: the folder is required, other fields default, dates
 * arrive in seconds and are stored in milliseconds. The nested SnoozeDateParser reads the same
 * array again but keeps only snooze times, dropping representations without one.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.utils.JsonUtils;
import ru.pelraro.utils.StringEscapeUtils;

/**
 * Reads the "representations" of an api/v1 thread, one per folder the thread has messages in:
 * "folder", "last" (the id of its last message there), "length", "subject", "snippet", "date"
 * (seconds), "unread", "flagged", "flags" (attach, reply, forward, newsletter),
 * "transaction_category", "meta" (the payments meta array, kept as it is) and the
 * "correspondents". Every representation is tied to the thread the parser is made for.
 */
public class MailThreadRepresentationParser extends JSONParser<MailThreadRepresentation> {

    /**
     * A single category reader shared by every instance.
     */
    private static final TransactionCategoryParser CATEGORY_PARSER = new TransactionCategoryParser();

    /**
     * Every representation built by this parser points at this same thread object.
     */
    private final MailThread mailThread;

    public MailThreadRepresentationParser(MailThread mailThread) {
        this.mailThread = mailThread;
    }

    public List<MailThreadRepresentation> parse(JSONArray representations) throws JSONException {
        return parseArray(representations);
    }

    @Override
    public MailThreadRepresentation parse(JSONObject json) throws JSONException {
        MailThreadRepresentation representation = new MailThreadRepresentation();
        representation.setMailThread(mailThread);
        // getLong throws when "folder" is missing, so such a representation fails the parse
        // instead of defaulting to folder 0.
        representation.setFolderId(json.getLong("folder"));
        representation.setLastMessageId(JsonUtils.getStringOrDefault(json, "last", ""));
        representation.setMessagesCount(JsonUtils.getIntOrDefault(json, "length", 0));
        representation.setSubject(StringEscapeUtils.unescapeHtml(JsonUtils.getStringOrDefault(json, "subject", "")));
        representation.setSnippet(JsonUtils.getStringOrDefault(json, "snippet", ""));
        // A missing date takes the current time in whole seconds; 120 becomes 120000 ms.
        representation.setDate(new Date(JsonUtils.getLongOrDefault(json, "date", System.currentTimeMillis() / 1000L) * 1000L));
        representation.setUnreadCount(JsonUtils.getIntOrDefault(json, "unread", 0));
        representation.setFlaggedCount(JsonUtils.getIntOrDefault(json, "flagged", 0));
        representation.setTransactionCategory(CATEGORY_PARSER.parseCategory(json));
        applyFlags(json, representation);
        applyCorrespondents(json, representation);
        JSONArray meta = JsonUtils.getJSONArrayOrNull(json, "meta");
        if (meta != null) {
            representation.setMailPaymentsMeta(meta.toString());
        }
        return representation;
    }

    private static void applyFlags(JSONObject json, MailThreadRepresentation representation) {
        // Without a "flags" object none of the four setters runs; inside it, a missing key reads
        // as false.
        JSONObject flags = json.optJSONObject("flags");
        if (flags != null) {
            representation.setHasAttach(flags.optBoolean("attach"));
            representation.setReplied(flags.optBoolean("reply"));
            representation.setForwarded(flags.optBoolean("forward"));
            representation.setNewsletter(flags.optBoolean("newsletter"));
        }
    }

    /**
     * Each address list is set only when present, so a missing "to" leaves the entity value
     * untouched instead of clearing it.
     */
    private static void applyCorrespondents(JSONObject json, MailThreadRepresentation representation) throws JSONException {
        JSONObject correspondents = json.optJSONObject("correspondents");
        if (correspondents == null) {
            return;
        }
        JSONArray from = correspondents.optJSONArray("from");
        if (from != null) {
            representation.setFrom(Commons.formatAddressList(from));
        }
        JSONArray to = correspondents.optJSONArray("to");
        if (to != null) {
            representation.setTo(Commons.formatAddressList(to));
        }
        JSONArray cc = correspondents.optJSONArray("cc");
        if (cc != null) {
            representation.setCC(Commons.formatAddressList(cc));
        }
        JSONArray bcc = correspondents.optJSONArray("bcc");
        if (bcc != null) {
            representation.setBCC(Commons.formatAddressList(bcc));
        }
    }

    /**
     * Reads the "snooze_date" (seconds) of the representations, in milliseconds, leaving out the
     * representations without one.
     */
    public static class SnoozeDateParser extends JSONParser<Long> {

        public List<Long> parse(JSONArray representations) throws JSONException {
            return parseArray(representations);
        }

        @Override
        protected boolean accepts(JSONObject json) {
            // A missing, zero or negative "snooze_date" rejects the element, so parse below only
            // sees positive values.
            return json.optLong("snooze_date", 0L) > 0L;
        }

        @Override
        public Long parse(JSONObject json) throws JSONException {
            // Seconds to milliseconds: 60 becomes 60000.
            return json.getLong("snooze_date") * 1000L;
        }
    }
}

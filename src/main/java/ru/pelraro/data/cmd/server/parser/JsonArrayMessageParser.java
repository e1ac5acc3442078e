/*
 * Builds a MailMessage from a positional JSON array in which each index holds one field. It reads
 * flags as integers, decodes escaped sender, recipient and subject text, and turns a seconds
 * timestamp into a Date. Absent entries fall back to defaults through JsonUtils, and the account
 * name given at construction is stamped on each message.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.utils.JsonUtils;
import ru.pelraro.utils.StringEscapeUtils;

public class JsonArrayMessageParser extends SingleMessageParser<JSONArray> {
    private String accountName;

    public JsonArrayMessageParser(String accountName, int filterType) {
        super(filterType);
        this.accountName = accountName;
    }

    public MailMessage parseMessage(JSONArray source) throws JSONException {
        MailMessage message = new MailMessage();
        message.setId(JsonUtils.getStringOrDefault(source, 0, (String) null));
        // Runs right after setId so the metadata string can include the server id just read.
        setParseErrorMetaData(source, message);
        // Unread, attaches and flagged are true only when the value is exactly 1, while replied
        // and forwarded accept any non-zero value.
        message.setUnread(JsonUtils.getIntOrDefault(source, 1, 0) == 1);
        message.setPriority(new MailPriority.Parser().parse(JsonUtils.getIntOrDefault(source, 2, 0)));
        message.setReplied(JsonUtils.getIntOrDefault(source, 3, 0) != 0);
        message.setForwarded(JsonUtils.getIntOrDefault(source, 4, 0) != 0);
        message.setHasAttaches(JsonUtils.getIntOrDefault(source, 6, 0) == 1);
        String from = JsonUtils.getStringOrDefault(source, 7, (String) null);
        if (from != null) {
            message.setFrom(StringEscapeUtils.unescape(from));
        }
        String to = JsonUtils.getStringOrDefault(source, 21, "");
        if (to != null) {
            message.setTo(StringEscapeUtils.unescape(to));
        }
        message.setSubject(parseSubject(source));
        message.setFlagged(JsonUtils.getIntOrDefault(source, 15, 0) == 1);
        message.setFolderId(JsonUtils.getIntOrDefault(source, 16, 0));
        message.setDate(parseDate(source));
        message.setSnippet(parseSnippet(source));
        message.setAccountName(accountName);
        return message;
    }

    private String parseSubject(JSONArray data) throws JSONException {
        String subject = JsonUtils.getStringOrDefault(data, 9, (String) null);
        if (subject != null) {
            // "+" is escaped so that unescaping keeps it as a literal plus
            return truncateHalf(StringEscapeUtils.unescape(subject.replace("+", "%2B")));
        }
        return "";
    }

    private String parseSnippet(JSONArray data) throws JSONException {
        // Index 28 is read only when the array has at least 29 elements; shorter arrays give an
        // empty snippet.
        if (28 < data.length()) {
            return JsonUtils.getStringOrDefault(data, 28, "");
        }
        return "";
    }

    /**
     * Index 10 holds seconds and defaults to the current time; 60 becomes 60000 ms.
     */
    private Date parseDate(JSONArray data) {
        long d = JsonUtils.getLongOrDefault(data, 10, System.currentTimeMillis() / 1000L);
        return new Date(d * 1000);
    }

    /**
     * Returns null when index pos reads as a string; otherwise it returns the JSONException
     * message, which goes into the metadata.
     */
    private static String getParseErrorMessage(JSONArray data, int pos) {
        try {
            data.getString(pos);
            return null;
        } catch (JSONException e) {
            return e.getMessage();
        }
    }

    private static void setParseErrorMetaData(JSONArray data, MailMessage msg) {
        msg.setMetaData("{from JsonArrayMessageParser}," +
                "server_id = " + msg.getId() + "; " +
                "db_id = " + msg.getGeneratedId() + "; " +
                " parseError " + " = " + getParseErrorMessage(data, 0));
    }
}

/*
 * Base for parsers that build MailMessage objects. It holds a length limit for text truncation and
 * helpers that copy flag and correspondent JSON onto a message.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessage;

public abstract class SingleMessageParser<T> {


    /**
     * Maximum text length for truncateToLimit. truncateHalf uses limit / 2 with integer division,
     * so both 100 and 101 give 50.
     */
    int limit;

    public SingleMessageParser(int limit) {
        this.limit = limit;
    }


    protected String truncateHalf(String input) {
        return truncateTo(input, limit / 2);
    }

    protected String truncateToLimit(String input) {
        return truncateTo(input, limit);

    }

    private String truncateTo(String in, int len) {
        // Null passes through as null, and strings no longer than len come back unchanged.
        return in == null ? null : in.length() > len ? in.substring(0, len) : in;
    }

    protected void applyFlags(JSONObject js, MailMessage msg) throws JSONException {
        // When "flags" is present the cast expects a JSON object, and every flag except
        // "newsletter" is required; newsletter defaults to false.
        if (js.has("flags")) {
            final JSONObject flags = (JSONObject) js.get("flags");
            msg.setUnread(flags.getBoolean("unread"));
            msg.setFlagged(flags.getBoolean("flagged"));
            msg.setReplied(flags.getBoolean("reply"));
            msg.setForwarded(flags.getBoolean("forward"));
            msg.setHasAttaches(flags.getBoolean("attach"));
            msg.setNewsletter(flags.optBoolean("newsletter"));
        } else {
            // Without flags the message is treated as unread, and the other flags are left as they
            // were.
            msg.setUnread(true);
        }
    }

    protected void applyCorrespondents(JSONObject js, MailMessage msg) throws JSONException {
        // Once "correspondents" exists, both the "from" and "to" arrays are required; without it,
        // sender and recipients stay untouched.
        if (js.has("correspondents")) {
            final JSONObject corresp = js.getJSONObject("correspondents");
            msg.setFrom(Commons.formatAddressList(corresp.getJSONArray("from")));
            msg.setTo(Commons.formatAddressList(corresp.getJSONArray("to")));
        }
    }


}

/*
 * Parses search result messages exactly as JsonMessageParser does: buildMessage returns the
 * parent's result unchanged, and the constructor passes its arguments straight through.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessage;

public class JsonSearchMsgParser extends JsonMessageParser {

    public JsonSearchMsgParser(String account, int filterType) {
        super(account, filterType);
    }

    @Override
    public MailMessage buildMessage(JSONObject data) throws JSONException {
        final MailMessage newMessage = super.buildMessage(data);

        return newMessage;
    }
}

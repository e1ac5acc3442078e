/*
 * Adapts the JSONParser entry point to message parsing by handing each JSON object to one
 * JsonMessageParser, built in the constructor, and returning its MailMessage.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessage;

public class MailMessageParser extends JSONParser {

    private JsonMessageParser messageParser;

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return parseMessage(json);
    }

    /**
     * The argument order flips here: JsonMessageParser receives the account first, then db.
     */
    public MailMessageParser(int db, String account) {
        messageParser = new JsonMessageParser(account, db);
    }


    public MailMessage parseMessage(JSONObject jsSubject) throws JSONException {
        return messageParser.parseMessage(jsSubject);
    }
}

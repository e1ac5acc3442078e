/*
 * Turns a JSON error body from a thread operation into a command status. It takes the first key
 * that names a message, folder or id field and parses the nested object under that key. A null
 * body, a missing key or an unknown error string each give a bad-request status, and a non-object
 * value gives an error status.
 */
package ru.pelraro.data.cmd.server;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThreadTornadoDelegateUtil")
public class ThreadDelegateUtil {

    private static final Log log = Log.getLog(ThreadDelegateUtil.class);

    @SuppressWarnings("unchecked")
    public static CommandStatus parseStatus(JSONObject json) {
        if (json != null) {
            String findStatusKey = findStatusKey(json);
            return parseStatusByKey(findStatusKey, json);
        } else {
            return new NetworkCommandStatus.BAD_REQUEST();
        }
    }

    @SuppressWarnings("unchecked")
    private static CommandStatus parseStatusByKey(String key, JSONObject json) {
        if (key != null) {
            try {
                JSONObject status = json.getJSONObject(key);
                // The message_id_last test must come first because that key also contains "id".
                // Because of this order, a key holding both "folder" and "id", such as folder_id,
                // goes to the thread branch.
                if (key.contains("message_id_last")) {
                    return parseMessageError(status);
                } else if (key.contains("id")) {
                    return parseThreadError(status);
                } else if (key.contains("folder")) {
                    return parseFolderError(status);
                }
            } catch (JSONException e) {
                log.e(e.toString());
                return new CommandStatus.ERROR(e);
            }
        }
        return new NetworkCommandStatus.BAD_REQUEST(json);
    }

    public static String findStatusKey(JSONObject json) {
        // Returns the first key, in the object's iteration order, that matches any of the three
        // substrings. When several keys match, the choice depends on that order, not on which
        // substring is tested first.
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if (next.contains("message_id_last")) {
                return next;
            } else if (next.contains("folder")) {
                return next;
            } else if (next.contains("id")) {
                return next;
            }
        }
        return null;
    }

    private static CommandStatus parseThreadError(JSONObject status) {
        // optString gives an empty string for an absent field, which matches no case and falls
        // through to a plain bad request.
        String error = status.optString("error");
        String value = status.optString("value");
        switch (error) {
            case "invalid":
                return new MailCommandStatus.INVALID_THREAD(value);
            case "not_exists":
                return new MailCommandStatus.THREAD_NOT_EXIST(value);
        }
        return new NetworkCommandStatus.BAD_REQUEST();
    }

    private static CommandStatus parseFolderError(JSONObject status) {
        String error = status.optString("error");
        return new NetworkCommandStatus.BAD_REQUEST(error);
    }

    private static CommandStatus parseMessageError(JSONObject status) {
        String error = status.optString("error");
        switch (error) {
            case "malformed":
                return new NetworkCommandStatus.BAD_REQUEST(error);
            case "not_exists":
                String value = status.optString("value");
                return new MailCommandStatus.MESSAGE_NOT_IN_THREAD(value);
        }
        return new NetworkCommandStatus.BAD_REQUEST();
    }
}

/*
 * Converts a meta thread object of a thread list answer into a MetaThread for the mailbox given to
 * the constructor. Callers check isMetaThread first: parseMetaThread requires "category" and "id"
 * and throws without them. List fields become empty lists rather than null. Dates are converted
 * from seconds to milliseconds. Priority passes through the same MailPriority parser used for
 * messages.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailPriority;
import ru.pelraro.utils.JsonUtils;

/**
 * Reads a meta thread of the api/v1 answers: an item that names the "category" of mail it
 * gathers. Counts default to 0 and lists to empty ones.
 */
public class MetaThreadParser {

    private final String mailboxName;

    public MetaThreadParser(String mailboxName) {
        this.mailboxName = mailboxName;
    }

    /**
     * The presence of "category", with any value, is the only sign that an item is a meta thread
     * rather than an ordinary thread.
     */
    public boolean isMetaThread(JSONObject json) {
        return json.has("category");
    }

    public MetaThread parseMetaThread(JSONObject json) throws JSONException {
        MetaThread metaThread = new MetaThread();
        // Required, like "category" two lines below; a missing field throws JSONException.
        metaThread.setId(json.getLong("id"));
        metaThread.setAccount(mailboxName);
        metaThread.setCategory(json.getString("category"));
        metaThread.setFolderId(JsonUtils.getLongOrDefault(json, "folder_id", 0));
        metaThread.setFolderName(JsonUtils.getStringOrDefault(json, "folder_name", ""));
        JSONArray domains = JsonUtils.getJSONArrayOrNull(json, "last_domains");
        // A missing "last_domains" array gives an empty list, never null.
        metaThread.setLastDomains(domains != null ? JsonUtils.toStringList(domains) : new ArrayList<String>());
        metaThread.setLastSenders(parseLastSenders(JsonUtils.getJSONArrayOrNull(json, "last_senders")));
        metaThread.setNewEmailsCount(JsonUtils.getIntOrDefault(json, "new_emails_count", 0));
        metaThread.setMessagesCount(JsonUtils.getIntOrDefault(json, "messages_count", 0));
        metaThread.setUnreadCount(JsonUtils.getLongOrDefault(json, "unread_count", 0));
        // Seconds to milliseconds; a missing date gives 0, not the current time.
        metaThread.setDate(JsonUtils.getLongOrDefault(json, "date", 0) * 1000L);
        // A missing priority falls back to 3, as in message parsing.
        metaThread.setPriority(new MailPriority.Parser().parse(JsonUtils.getIntOrDefault(json, "priority", 3)));
        metaThread.setServerLastMessageId(JsonUtils.getStringOrDefault(json, "last_message_id", null));
        return metaThread;
    }

    private static List<MetaThread.LastSender> parseLastSenders(JSONArray senders) {
        // The senders array is turned back into JSON text and read with MetaThread's own
        // deserializer, so the server format and the stored format stay the same. A missing array
        // gives an empty list.
        return senders != null ? MetaThread.deserializeLastSenders(senders.toString()) : new ArrayList<MetaThread.LastSender>();
    }
}

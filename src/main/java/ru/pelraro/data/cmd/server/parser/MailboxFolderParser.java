/*
 * Converts a folder object of the server answer into a MailBoxFolder for the account given to the
 * constructor. The id is required; the remaining counts and attributes default to 0. Nesting comes
 * from the parent id, the access type from the security field, and the system mark from the
 * FolderMatcher. The server modification time is copied only when positive, so a missing value
 * never overwrites the folder's own.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.util.FolderMatcher;
import ru.pelraro.utils.JsonUtils;

/**
 * Reads a folder of the api/v1 answers: "id", "name", "parent", "messages", "unread",
 * "threads"/"unread_threads", "security" (not 0 for a password protected folder, which gets the
 * lock access type) and "last_modified". Folders the matcher knows are system ones; every folder
 * is tagged with the account.
 */
public class MailboxFolderParser extends JSONParser<MailBoxFolder> {

    private final FolderMatcher folderMatcher;
    private final String account;

    public MailboxFolderParser(FolderMatcher folderMatcher, String account) {
        this.folderMatcher = folderMatcher;
        this.account = account;
    }

    @Override
    public MailBoxFolder parse(JSONObject json) throws JSONException {
        // Required: getLong throws on a missing or non-numeric id.
        long id = json.getLong("id");
        MailBoxFolder folder = new MailBoxFolder(JsonUtils.getStringOrDefault(json, "name", ""), id);
        folder.setAccountName(account);
        long parentId = JsonUtils.getLongOrDefault(json, "parent", 0);
        folder.setParentId(parentId);
        // Any positive parent makes a subfolder; 0 or a missing "parent" makes a top-level folder.
        folder.setSubFolder(parentId > 0);
        folder.setMessagesCount(JsonUtils.getIntOrDefault(json, "messages", 0));
        folder.setUnreadMessagesCount(JsonUtils.getIntOrDefault(json, "unread", 0));
        folder.setThreadsCount(JsonUtils.getIntOrDefault(json, "threads", 0));
        folder.setUnreadThreadsCount(JsonUtils.getIntOrDefault(json, "unread_threads", 0));
        // Any nonzero "security" value, for example 2, gives the lock type; 0 or a missing value
        // gives ordinary.
        folder.setAccessType(JsonUtils.getIntOrDefault(json, "security", 0) != 0
                ? MailBoxFolder.ACCESS_TYPE_LOCK : MailBoxFolder.ACCESS_TYPE_ORDINARY);
        // The matcher is asked about the id only, never the name.
        folder.setIsSystem(folderMatcher.matchesFolder(id, false));
        long lastModified = JsonUtils.getLongOrDefault(json, "last_modified", 0);
        // Only positive values are stored, so 0 or a missing field leaves the entity default.
        if (lastModified > 0) {
            folder.setServerLastModified(lastModified);
        }
        return folder;
    }
}

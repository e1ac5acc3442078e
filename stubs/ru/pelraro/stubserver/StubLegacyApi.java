// Stand-in for the old cgi-bin part of the product's mail API (see StubMailServer). Not the
// product's server: each answer has the shape the client's request class parses.
package ru.pelraro.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import ru.pelraro.stubserver.StubMailServer.Request;
import ru.pelraro.stubserver.StubMailServer.Response;
import ru.pelraro.stubserver.StubMailStore.Account;
import ru.pelraro.stubserver.StubMailStore.Contact;
import ru.pelraro.stubserver.StubMailStore.Folder;
import ru.pelraro.stubserver.StubMailStore.Message;
import ru.pelraro.stubserver.StubMailStore.Session;

import static ru.pelraro.stubserver.StubMailServer.htmlEscape;
import static ru.pelraro.stubserver.StubMailServer.json;
import static ru.pelraro.stubserver.StubMailServer.urlEncode;

/**
 * The old API requests, authorized by the Mpop cookie alone: answers ["AjaxResponse", status,
 * data..] with status "OK", "NoAuth" for a request without a valid session, "Error" for one the
 * store refuses. Texts in the positional mail and folder rows are url-encoded, as the client
 * url-decodes them.
 */
class StubLegacyApi {

    private final StubMailServer server;
    private final StubMailStore store;

    StubLegacyApi(StubMailServer server, StubMailStore store) {
        this.server = server;
        this.store = store;
    }

    Response handle(Request request, String path) {
        Session session = server.findSession(request);
        if (session == null) {
            return answer("NoAuth", new JSONObject());
        }
        Account account = session.account;
        switch (path) {
            case "checknew":
                return folders(account, session);
            case "movemsg":
                return move(request, account);
            case "spamabuse":
                store.move(account, request.params("id"), StubMailStore.FOLDER_SPAM);
                return answer("OK", new JSONObject());
            case "clearfolder":
                return answer("OK", json("Error", store.clearFolder(account, request.longParam("folder", -1))
                        ? JSONObject.NULL : "not_exists"));
            case "gosearch":
                return search(request, account);
            case "gosearch_ajax":
                return suggestions(request, account);
            case "abjs":
                return people(request, account, session);
            case "folderlogin":
                return folderLogin(request, session);
            case "logout":
                store.logout(session);
                return answer("OK", new JSONObject());
            default:
                return Response.notFound();
        }
    }

    /**
     * The folder rows sit in slot 8 of the answer, each [id, name, unread, total, access type
     * (1 locked), -, subfolder (1), parent]; slots 2 to 7 hold the account's unread count, its
     * mail count, its last change and nothing the client reads.
     */
    private Response folders(Account account, Session session) {
        JSONArray rows = new JSONArray();
        int unreadTotal = 0;
        int total = 0;
        for (Folder folder : store.getFolders(account)) {
            List<Message> messages = store.getMessages(account, folder.id);
            int unread = 0;
            for (Message message : messages) {
                unread += message.unread ? 1 : 0;
            }
            unreadTotal += unread;
            total += messages.size();
            JSONArray row = new JSONArray();
            row.put(folder.id);
            row.put(urlEncode(htmlEscape(folder.name)));
            row.put(unread);
            row.put(messages.size());
            row.put(store.isLocked(session, folder.id) ? 1 : 0);
            row.put(JSONObject.NULL);
            row.put(folder.parent > 0 ? 1 : 0);
            row.put(folder.parent);
            rows.put(row);
        }
        JSONArray answer = new JSONArray();
        answer.put("AjaxResponse");
        answer.put("OK");
        answer.put(unreadTotal);
        answer.put(total);
        answer.put(account.getLastModified());
        answer.put(JSONObject.NULL);
        answer.put(JSONObject.NULL);
        answer.put(JSONObject.NULL);
        answer.put(rows);
        return Response.json(answer.toString());
    }

    /**
     * Moves the mails (repeated "id") to "folder"; with nospam=1 out of the spam into it; folder
     * -1 deletes them for good.
     */
    private Response move(Request request, Account account) {
        long folder = request.longParam("folder", 0);
        if (!store.move(account, request.params("id"), folder)) {
            return answer("Error", json("Folder", folder));
        }
        return answer("OK", json("Folder", folder));
    }

    /**
     * Slot 2 is [-, total, [mail rows]]; "page" (from 1) and "count" give the page.
     */
    private Response search(Request request, Account account) {
        List<Message> found = store.search(account, StubApiV1.searchQuery(request));
        int count = request.intParam("count", 100);
        int from = Math.min(found.size(), Math.max(0, (request.intParam("page", 1) - 1) * count));
        int to = Math.min(found.size(), from + count);
        int snippetLimit = request.intParam("snippet_limit", 0);
        JSONArray rows = new JSONArray();
        for (Message message : found.subList(from, to)) {
            rows.put(row(message, snippetLimit));
        }
        JSONArray result = new JSONArray();
        result.put(JSONObject.NULL);
        result.put(found.size());
        result.put(rows);
        return answer("OK", result);
    }

    /**
     * A mail as the old API's positional row: 0 id, 1 unread, 2 priority, 3 replied, 4 forwarded,
     * 6 attachments, 7 sender, 9 subject, 10 date, 15 flagged, 16 folder, 21 recipients, 28 snippet.
     */
    private static JSONArray row(Message message, int snippetLimit) {
        Object[] slots = new Object[29];
        slots[0] = message.id;
        slots[1] = message.unread ? 1 : 0;
        slots[2] = message.priority;
        slots[3] = message.replied ? 1 : 0;
        slots[4] = message.forwarded ? 1 : 0;
        slots[6] = message.attachments.isEmpty() ? 0 : 1;
        slots[7] = urlEncode(htmlEscape(message.from.toString()));
        slots[9] = urlEncode(htmlEscape(message.subject));
        slots[10] = message.date;
        slots[15] = message.flagged ? 1 : 0;
        slots[16] = message.folderId;
        slots[21] = urlEncode(htmlEscape(StubMailStore.Address.format(message.to)));
        slots[28] = StubApiV1.cut(message.getSnippet(), snippetLimit);
        JSONArray row = new JSONArray();
        for (Object slot : slots) {
            row.put(slot == null ? JSONObject.NULL : slot);
        }
        return row;
    }

    /**
     * "data" is ["&lt;url-encoded beginning of a word&gt;"]; slot 2 is {"response": [{"word", "freq"}]}.
     */
    private Response suggestions(Request request, Account account) {
        String query = "";
        try {
            JSONArray data = new JSONArray(request.param("data"));
            query = java.net.URLDecoder.decode(data.optString(0), "UTF-8");
        } catch (Exception e) {
            return answer("FAIL", new JSONObject());
        }
        JSONArray words = new JSONArray();
        for (Map.Entry<String, Integer> word : store.suggest(account, query)) {
            words.put(json("word", word.getKey(), "freq", word.getValue()));
        }
        return answer("OK", json("response", words));
    }

    /**
     * Without an id: {"AbjsHash": the session's address book id}; with it: the contacts, each as
     * "mail &lt;name&gt;".
     */
    private Response people(Request request, Account account, Session session) {
        String id = request.param("id");
        if (id == null) {
            return Response.json(json("AbjsHash", session.abjsHash).toString());
        }
        if (!id.equals(session.abjsHash)) {
            return Response.http(403, "text/plain", "");
        }
        JSONArray people = new JSONArray();
        for (Contact contact : account.getContacts()) {
            people.put(contact.email + " <" + (contact.name + " " + contact.lastName).trim() + ">");
        }
        return Response.json(people.toString());
    }

    /**
     * Opens "folder" with "password", or closes every folder (logout_all_folders=1).
     */
    private Response folderLogin(Request request, Session session) {
        if (request.flag("logout_all_folders")) {
            store.closeFolders(session, null);
            return answer("OK", new JSONObject());
        }
        long folder = request.longParam("folder", -1);
        return store.openFolder(session, folder, request.param("password"))
                ? answer("OK", json("Folder", folder)) : answer("InvalidPassword", json("Folder", folder));
    }

    private static Response answer(String status, Object data) {
        JSONArray answer = new JSONArray();
        answer.put("AjaxResponse");
        answer.put(status);
        answer.put(data);
        return Response.json(answer.toString());
    }
}

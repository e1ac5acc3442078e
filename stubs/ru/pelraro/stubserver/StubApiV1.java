// Stand-in for the api/v1 part of the product's mail API (see StubMailServer). Not the product's
// server: each answer has the shape the client's request class parses.
package ru.pelraro.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.stubserver.StubMailServer.Request;
import ru.pelraro.stubserver.StubMailServer.Response;
import ru.pelraro.stubserver.StubMailStore.Account;
import ru.pelraro.stubserver.StubMailStore.Address;
import ru.pelraro.stubserver.StubMailStore.Attachment;
import ru.pelraro.stubserver.StubMailStore.Contact;
import ru.pelraro.stubserver.StubMailStore.Filter;
import ru.pelraro.stubserver.StubMailStore.Folder;
import ru.pelraro.stubserver.StubMailStore.Message;
import ru.pelraro.stubserver.StubMailStore.Session;

import static ru.pelraro.stubserver.StubMailServer.htmlEscape;
import static ru.pelraro.stubserver.StubMailServer.json;

/**
 * The api/v1 requests: HTTP 200 with {"status": api status, "body": ..} (and "last_modified" at
 * the root of the list answers). 403 for a request without a valid session, 304 for a list the
 * client has already (its last_modified is not older than the account's), 400 with the reason in
 * the body where the client reads one, 404 for an unknown mail.
 */
class StubApiV1 {

    private static final int DEFAULT_LIMIT = 60;

    private final StubMailServer server;
    private final StubMailStore store;

    StubApiV1(StubMailServer server, StubMailStore store) {
        this.server = server;
        this.store = store;
    }

    Response handle(Request request, String path) {
        if (path.equals("user/logout")) {
            store.logoutByRefreshToken(request.param("refresh_token"));
            return ok(new JSONObject());
        }
        if (path.equals("push/settings")) {
            return pushSettings(request);
        }
        Session session = server.findSession(request);
        if (session == null) {
            // a file is told apart from its answer by the HTTP code alone
            return path.equals("messages/attaches/download") ? Response.http(403, "text/plain", "") : status(403, "token");
        }
        Account account = session.account;
        store.wakeSnoozed(account);
        switch (path) {
            case "folders":
                return ok(json("folders", folders(account)));
            case "folders/add":
                return ok(json("id", store.createFolder(account, request.param("name")).id));
            case "folders/edit":
                return store.renameFolder(account, request.longParam("id", -1), request.param("name"))
                        ? ok(new JSONObject()) : folderChangeError(account, request.longParam("id", -1));
            case "folders/remove":
                return store.removeFolder(account, request.longParam("id", -1))
                        ? ok(new JSONObject()) : folderChangeError(account, request.longParam("id", -1));
            case "folders/clear":
                for (String id : strings(request.jsonArray("ids"))) {
                    if (!store.clearFolder(account, Long.parseLong(id))) {
                        return folderError("not_exists", Long.parseLong(id));
                    }
                }
                return ok(new JSONObject());
            case "folders/open":
                return store.openFolder(session, request.longParam("id", -1), request.param("password"))
                        ? ok(new JSONObject()) : status(400, json("password", json("error", "invalid")));
            case "folders/close":
                store.closeFolders(session, longs(strings(request.jsonArray("ids"))));
                return ok(new JSONObject());
            case "folders/messages/mark":
                store.markAll(account, request.longParam("folder", 0), request.param("mark"), request.param("action"),
                        seconds(request.longParam("last_modified", 0)));
                return ok(new JSONObject());
            case "folders/messages/move":
                return store.moveAll(account, request.longParam("folder", 0), request.longParam("folder_to", 0),
                        request.param("from_list") != null ? strings(request.jsonArray("from_list")) : null,
                        request.flag("newsletters_only"), seconds(request.longParam("last_modified", 0)))
                        ? ok(new JSONObject()) : folderError("not_exists", request.longParam("folder_to", 0));
            case "messages/status":
                return messagesStatus(request, session);
            case "smart/batch":
                return smartBatch(request, session);
            case "m/threads/status":
                return threadsStatus(request, session);
            case "m/threads/thread":
                return thread(request, session);
            case "messages/message":
                return message(request, session);
            case "messages/attaches":
                return attaches(request, account);
            case "messages/attaches/download":
                return download(request, account);
            case "messages/send":
                return send(request, account);
            case "cloud/bundle/create":
                String bundle = store.createBundle(account);
                return ok(json("hash", bundle, "link", bundle));
            case "cloud/upload/info":
                long uploaded = store.uploadedSize(account, request.param("hash"));
                return uploaded < 0 ? status(404, "not_exists") : ok(json("uploaded", uploaded));
            case "cloud/upload":
                return store.upload(account, request.param("hash"), request.longParam("offset", 0), request.body)
                        ? ok(new JSONObject()) : status(400, "offset");
            case "cloud/bundle/add":
                return store.addToBundle(account, request.param("bundle"), request.param("name"), request.param("hash"),
                        request.longParam("size", -1)) ? ok(new JSONObject()) : status(400, "hash");
            case "messages/draft":
                store.saveDraft(account, sendRequest(request));
                return ok(new JSONObject());
            case "messages/move":
                return store.move(account, strings(request.jsonArray("ids")), request.longParam("folder", 0))
                        ? ok(new JSONObject()) : folderError("not_exists", request.longParam("folder", 0));
            case "messages/services/spam":
                store.move(account, strings(request.jsonArray("ids")), StubMailStore.FOLDER_SPAM);
                return ok(new JSONObject());
            case "messages/services/unspam":
                store.move(account, strings(request.jsonArray("ids")), StubMailStore.FOLDER_INBOX);
                return ok(new JSONObject());
            case "cloud/save":
                return saveToCloud(request, account);
            case "messages/smartreply":
                return smartReply(request, account);
            case "messages/unsubscribe":
                store.unsubscribe(account, strings(request.jsonArray("ids")));
                return ok(new JSONObject());
            case "messages/snoozes/edit":
            case "messages/snoozes/remove":
                return store.snooze(account, request.param("id"), request.longParam("snooze_date", 0))
                        ? ok(new JSONObject()) : status(400, json("id", json("error", "not_exists", "value", request.param("id"))));
            case "messages/mark":
                for (JSONObject mark : objects(request.jsonArray("marks"))) {
                    store.mark(account, strings(mark.optJSONArray("ids")), mark.optString("mark"), mark.optString("action"));
                }
                return ok(new JSONObject());
            case "m/threads/mark":
            case "m/threads/remove":
            case "m/threads/move":
            case "m/threads/services/spam":
            case "m/threads/services/unspam":
                return threadAction(request, account, path.substring("m/threads/".length()));
            case "messages/search":
                return search(request, account);
            case "messages/search/suggests":
                return suggests(request, account);
            case "messages/count":
                return count(request, account);
            case "ab":
                return addressBook(account);
            case "ab/fast":
                return addressBookFast(account);
            case "filters":
                return filters(account);
            case "filters/add":
            case "filters/edit":
                return saveFilter(request, account, path.equals("filters/edit") ? request.param("id") : null);
            case "filters/remove":
                store.removeFilters(account, strings(request.jsonArray("ids")));
                return ok(new JSONObject());
            case "user":
                return ok(json("email", account.login, "first_name", account.firstName, "last_name", account.lastName,
                        "nickname", (account.firstName + " " + account.lastName).trim(), "avatar", "", "birthday", 0,
                        "gender", "", "meta_threads", account.metaThreads, "meta_threads_locked", false));
            case "user/short":
                return ok(json("meta_threads", account.metaThreads));
            case "user/edit":
                return editUser(request, account);
            case "user/delete":
                return ok(json("token", store.startDeletion(account), "code_length", 6, "wait", 60));
            case "user/delete/confirm":
                return store.confirmDeletion(account, request.param("token"), request.param("code"))
                        ? ok(new JSONObject()) : status(400, "invalid");
            case "helpers":
                return helpers(account);
            case "helpers/update":
                return ok(helper(store.updateHelper(account, (int) request.longParam("type", -1),
                        request.param("state") != null ? request.flag("state") : null,
                        request.flag("show_increment"), request.flag("close_increment"))));
            default:
                return Response.notFound();
        }
    }

    // ---- lists ----

    private Response messagesStatus(Request request, Session session) {
        Account account = session.account;
        long folderId = request.longParam("folder", 0);
        Response error = checkFolder(session, folderId);
        if (error != null) {
            return error;
        }
        if (request.longParam("last_modified", 0) >= account.getLastModified()) {
            return status(304, null);
        }
        JSONArray messages = new JSONArray();
        for (Message message : page(store.getMessages(account, folderId), request)) {
            messages.put(message(message, request.intParam("snippet_limit", 0)));
        }
        return ok(json("messages", messages, "folders", folders(account)), account.getLastModified());
    }

    /**
     * The "smart" list of several folders: the mails of each as {"base_message": mail, "snippet"};
     * in the inbox, the mails of a category as one category item where its newest mail would be.
     */
    private Response smartBatch(Request request, Session session) {
        Account account = session.account;
        List<JSONObject> asked = objects(request.jsonArray("folders"));
        boolean changed = false;
        for (JSONObject folder : asked) {
            Response error = checkFolder(session, folder.optLong("id"));
            if (error != null) {
                return error;
            }
            changed |= folder.optLong("last_modified") < account.getLastModified();
        }
        if (!changed) {
            return status(304, null);
        }
        int snippetLimit = request.intParam("snippet_limit", 0);
        JSONObject content = new JSONObject();
        for (JSONObject folder : asked) {
            JSONArray items = new JSONArray();
            long id = folder.optLong("id");
            List<Message> messages = new ArrayList<>(store.getMessages(account, id));
            for (Folder category : id == StubMailStore.FOLDER_INBOX ? StubMailStore.CATEGORY_FOLDERS.values() : Collections.<Folder>emptyList()) {
                List<Message> categoryMessages = store.getMessages(account, category.id);
                messages.addAll(categoryMessages.isEmpty() ? categoryMessages : categoryMessages.subList(0, 1));
            }
            Collections.sort(messages, (a, b) -> Long.compare(b.date, a.date));
            for (Message message : page(messages, folder.optInt("offset"), folder.optInt("limit", DEFAULT_LIMIT))) {
                long listedIn = account.folderOf(message);
                JSONObject mail = message(message, snippetLimit);
                put(mail, "folder", listedIn);
                items.put(listedIn != id ? category(account, account.folder(listedIn))
                        : json("base_message", mail, "snippet", cut(message.getSnippet(), snippetLimit)));
            }
            put(content, String.valueOf(folder.optLong("id")), json("items", items,
                    "has_changes", folder.optLong("last_modified") < account.getLastModified()));
        }
        return ok(json("folders", folders(account), "content", content), account.getLastModified());
    }

    /**
     * The item the inbox lists a category's mails as: its folder, counts, newest mail and senders.
     */
    private JSONObject category(Account account, Folder folder) {
        List<Message> messages = store.getMessages(account, folder.id);
        JSONArray senders = new JSONArray();
        Set<String> domains = new LinkedHashSet<>();
        int unread = 0;
        for (Message message : messages) {
            unread += message.unread ? 1 : 0;
            if (senders.length() < 3) {
                senders.put(json("name", message.from.name.isEmpty() ? message.from.email : message.from.name,
                        "unread", message.unread, "subject", message.subject));
                domains.add(message.from.email.substring(message.from.email.indexOf('@') + 1));
            }
        }
        Message last = messages.get(0);
        return json("id", folder.id, "category", last.category, "folder_id", folder.id, "folder_name", folder.name,
                "last_senders", senders, "last_domains", new JSONArray(domains), "messages_count", messages.size(),
                "unread_count", unread, "new_emails_count", unread, "date", last.date, "priority", last.priority,
                "last_message_id", last.id);
    }

    private Response threadsStatus(Request request, Session session) {
        Account account = session.account;
        long folderId = request.longParam("folder", 0);
        Response error = checkFolder(session, folderId);
        if (error != null) {
            return error;
        }
        if (request.longParam("last_modified", 0) >= account.getLastModified()) {
            return status(304, null);
        }
        JSONArray threads = new JSONArray();
        for (String threadId : page(store.getThreads(account, folderId), request)) {
            threads.put(thread(account, threadId, request.intParam("snippet_limit", 0)));
        }
        return ok(json("threads", threads, "folders", folders(account)), account.getLastModified());
    }

    private Response thread(Request request, Session session) {
        Account account = session.account;
        String threadId = request.param("id");
        List<Message> messages = store.getThreadMessages(account, threadId);
        if (messages.isEmpty()) {
            return status(400, json("id", json("error", "not_exists", "value", threadId)));
        }
        if (request.longParam("last_modified", 0) >= account.getLastModified()) {
            return status(304, null);
        }
        int snippetLimit = request.intParam("snippet_limit", 0);
        JSONArray items = new JSONArray();
        for (Message message : page(messages, request)) {
            if (!store.isLocked(session, message.folderId)) {
                items.put(message(message, snippetLimit));
            }
        }
        return ok(json("thread", thread(account, threadId, snippetLimit), "messages", items), account.getLastModified());
    }

    /**
     * A mail to read, marked read when read in the foreground (reqmode=fg).
     */
    private Response message(Request request, Session session) {
        Account account = session.account;
        Message message = store.getMessage(account, request.param("id"));
        if (message == null) {
            return status(404, "not_exists");
        }
        if (store.isLocked(session, message.folderId)) {
            return folderError("not_open", message.folderId);
        }
        if (!"bg".equals(request.param("reqmode")) && message.unread) {
            store.mark(account, Collections.singletonList(message.id), "unread", "unset");
        }
        List<Message> folder = store.getMessages(account, message.folderId);
        int index = folder.indexOf(message);
        JSONArray attaches = new JSONArray();
        for (Attachment attachment : message.attachments) {
            attaches.put(attach(attachment));
        }
        return ok(json("id", message.id, "folder", message.folderId, "date", message.date,
                "subject", htmlEscape(message.subject), "priority", message.priority, "thread_id", message.threadId,
                "correspondents", json("from", addresses(Collections.singletonList(message.from)),
                        "to", addresses(message.to), "cc", addresses(message.cc), "bcc", addresses(message.bcc),
                        "reply_to", addresses(Collections.singletonList(message.from))),
                "flags", flags(message),
                "body", json("html", message.html, "text", message.text, "amp", message.amp),
                "next_id", index + 1 < folder.size() ? folder.get(index + 1).id : null,
                "prev_id", index > 0 ? folder.get(index - 1).id : null,
                "unsubscribe", message.newsletter,
                "smart_reply", !smartReplies(message).isEmpty(),
                "meta_categories", message.newsletter ? json("categories", new JSONArray().put("newsletter")) : null,
                "attaches", attaches));
    }

    /**
     * Short answers to a mail that asks something: yes, no and thanks to its sender; none to any other mail.
     */
    private static List<String> smartReplies(Message message) {
        List<String> replies = new ArrayList<>();
        if (message.getSnippet().contains("?")) {
            String name = message.from.name.isEmpty() ? message.from.email : message.from.name;
            Collections.addAll(replies, "Yes", "No", "Thanks, " + name + "!");
        }
        return replies;
    }

    /**
     * Copies the mails' files named by {"message", "id"} into the account's cloud folder; the answer names the
     * folder (its path in the cloud) and the part ids saved.
     */
    private Response saveToCloud(Request request, Account account) {
        String folder = request.param("folder");
        JSONArray saved = new JSONArray();
        for (JSONObject attach : objects(request.jsonArray("attaches"))) {
            Message message = store.getMessage(account, attach.optString("message"));
            for (Attachment attachment : message != null ? message.attachments : Collections.<Attachment>emptyList()) {
                if (attachment.partId.equals(attach.optString("id"))) {
                    store.saveToCloud(account, folder, attachment);
                    saved.put(attachment.partId);
                }
            }
        }
        return ok(json("url", "/" + folder, "saved", saved));
    }

    private Response smartReply(Request request, Account account) {
        Message message = store.getMessage(account, request.param("id"));
        return message == null ? status(404, "not_exists") : ok(json("replies", new JSONArray(smartReplies(message))));
    }

    private Response attaches(Request request, Account account) {
        Message message = store.getMessage(account, request.param("id"));
        if (message == null) {
            return status(404, "not_exists");
        }
        JSONArray attaches = new JSONArray();
        for (Attachment attachment : message.attachments) {
            attaches.put(attach(attachment));
        }
        return ok(json("attaches", attaches));
    }

    /**
     * The file of an attachment (its "href.download"); HTTP 404 for one the account does not have.
     */
    private Response download(Request request, Account account) {
        Attachment attachment = account.findAttachment(request.param("id"));
        return attachment == null ? Response.notFound() : Response.bytes(attachment.contentType, attachment.data);
    }

    // ---- changes ----

    private Response send(Request request, Account account) {
        StubMailStore.SendRequest send = sendRequest(request);
        send.sendDate = request.longParam("send_date", 0);
        send.redirect = request.param("redirect");
        StubMailStore.SendResult result = store.send(account, send);
        if (!result.isOk()) {
            JSONArray errors = new JSONArray();
            errors.put(json("error", "invalid", "value", result.errorValue));
            return status(400, json(result.errorField, errors));
        }
        return ok(new JSONObject());
    }

    /**
     * The fields of a send request, as the draft request carries them too.
     */
    private static StubMailStore.SendRequest sendRequest(Request request) {
        StubMailStore.SendRequest send = new StubMailStore.SendRequest();
        JSONObject correspondents = request.jsonObject("correspondents");
        send.to = correspondents.optString("to");
        send.cc = correspondents.optString("cc");
        send.bcc = correspondents.optString("bcc");
        send.from = request.param("from");
        send.subject = request.param("subject");
        JSONObject body = request.jsonObject("body");
        send.html = body.optString("html");
        send.text = body.optString("text");
        send.priority = request.intParam("priority", 3);
        send.reply = request.param("reply");
        send.forward = request.param("forward");
        send.draft = request.param("draft");
        JSONObject attaches = request.jsonObject("attaches");
        send.fileIds.addAll(strings(attaches.optJSONArray("list")));
        send.removedParts.addAll(strings(attaches.optJSONArray("removed")));
        send.bundle = attaches.optString("bundle", null);
        return send;
    }

    /**
     * The thread requests name each thread as it stands in a folder: {"id", "folder",
     * "message_id_last"}; they act on the thread's mails in that folder.
     */
    private Response threadAction(Request request, Account account, String action) {
        if (action.equals("mark")) {
            for (JSONObject mark : objects(request.jsonArray("marks"))) {
                List<String> ids = new ArrayList<>();
                Response error = collectThreadMails(account, objects(mark.optJSONArray("ids")), ids);
                if (error != null) {
                    return error;
                }
                store.mark(account, ids, mark.optString("mark"), mark.optString("action"));
            }
            return ok(new JSONObject());
        }
        List<String> ids = new ArrayList<>();
        Response error = collectThreadMails(account, objects(request.jsonArray("ids")), ids);
        if (error != null) {
            return error;
        }
        switch (action) {
            case "remove":
                store.remove(account, ids);
                return ok(new JSONObject());
            case "services/spam":
                store.move(account, ids, StubMailStore.FOLDER_SPAM);
                return ok(new JSONObject());
            case "services/unspam":
                store.move(account, ids, StubMailStore.FOLDER_INBOX);
                return ok(new JSONObject());
            default:
                return store.move(account, ids, request.longParam("folder", 0))
                        ? ok(new JSONObject()) : folderError("not_exists", request.longParam("folder", 0));
        }
    }

    private Response collectThreadMails(Account account, List<JSONObject> threads, List<String> ids) {
        for (JSONObject thread : threads) {
            String threadId = thread.optString("id");
            if (store.getThreadMessages(account, threadId).isEmpty()) {
                return status(400, json("id", json("error", "not_exists", "value", threadId)));
            }
            ids.addAll(store.getThreadIds(account, threadId, thread.optLong("folder")));
        }
        return null;
    }

    private Response saveFilter(Request request, Account account, String id) {
        JSONObject filter = request.jsonObject("filter");
        List<String> froms = new ArrayList<>();
        for (JSONObject condition : objects(filter.optJSONArray("conditions"))) {
            if ("from".equals(condition.optString("name"))) {
                froms.add(condition.optString("value"));
            }
        }
        if (store.hasFilterFrom(account, id == null ? "" : id, froms)) {
            return status(400, "exists");
        }
        String savedId = store.saveFilter(account, id, froms, filter.optLong("folder"), filter.optBoolean("read"),
                longs(strings(filter.optJSONArray("apply_to_folders"))));
        return savedId == null ? status(400, json("id", json("error", "not_exists", "value", id))) : ok(json("id", savedId));
    }

    private Response editUser(Request request, Account account) {
        if (request.param("first_name") != null || request.param("last_name") != null) {
            account.firstName = request.param("first_name") != null ? request.param("first_name") : account.firstName;
            account.lastName = request.param("last_name") != null ? request.param("last_name") : account.lastName;
        }
        if (request.param("meta_threads_enabled") != null) {
            account.metaThreads = request.flag("meta_threads_enabled");
        }
        if (request.param("mail_check_disabled") != null) {
            account.mailCheckDisabled = request.flag("mail_check_disabled");
        }
        if (request.param("privacy_policy_accepted") != null) {
            account.privacyPolicyAccepted = request.flag("privacy_policy_accepted");
        }
        if (request.param("receive_newsletters") != null) {
            account.receiveNewsletters = request.flag("receive_newsletters");
        }
        return ok(new JSONObject());
    }

    private Response helpers(Account account) {
        JSONArray helpers = new JSONArray();
        synchronized (store) {
            for (StubMailStore.Helper helper : account.helpers.values()) {
                helpers.put(helper(helper));
            }
        }
        return ok(json("helpers", helpers));
    }

    private static JSONObject helper(StubMailStore.Helper helper) {
        return json("type", helper.type, "state", helper.state, "time", helper.time, "show_count", helper.showCount,
                "close_count", helper.closeCount);
    }

    // ---- search, address book ----

    private Response search(Request request, Account account) {
        StubMailStore.SearchQuery query = searchQuery(request);
        if (request.param("folder") != null) {
            query.folder = request.longParam("folder", 0);
        }
        List<Message> found = store.search(account, query);
        JSONArray messages = new JSONArray();
        for (Message message : page(found, request)) {
            messages.put(message(message, 0));
        }
        return ok(json("messages", messages, "total", found.size()));
    }

    /**
     * The search fields of MailboxSearch, shared with the old API's search.
     */
    static StubMailStore.SearchQuery searchQuery(Request request) {
        StubMailStore.SearchQuery query = new StubMailStore.SearchQuery();
        query.text = emptyToNull(request.param("q_query"));
        if ("*".equals(query.text)) {
            query.text = null;
        }
        query.from = emptyToNull(request.param("q_from"));
        query.to = emptyToNull(request.param("q_to"));
        query.subject = emptyToNull(request.param("q_subj"));
        query.flagged = request.param("q_flag") == null ? null : "2".equals(request.param("q_flag"));
        query.unread = request.param("q_read") == null ? null : "2".equals(request.param("q_read"));
        query.withAttachments = "1".equals(request.param("q_attach"));
        if (request.param("q_folder") != null) {
            query.folder = request.longParam("q_folder", 0);
        }
        query.beginDate = day(request, "ddb", "dmb", "dyb", 0);
        query.endDate = day(request, "dde", "dme", "dye", 1);
        return query;
    }

    /**
     * The start of the given day (month from 1) plus the days added, in seconds; 0 without a day.
     */
    private static long day(Request request, String dayName, String monthName, String yearName, int add) {
        if (request.param(dayName) == null || request.param(yearName) == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(request.intParam(yearName, 1970), request.intParam(monthName, 1) - 1, request.intParam(dayName, 1));
        calendar.add(Calendar.DAY_OF_MONTH, add);
        return calendar.getTimeInMillis() / 1000L;
    }

    private Response suggests(Request request, Account account) {
        JSONArray words = new JSONArray();
        for (Map.Entry<String, Integer> word : store.suggest(account, request.param("query"))) {
            words.put(json("word", word.getKey(), "freq", word.getValue()));
        }
        return ok(words);
    }

    private Response count(Request request, Account account) {
        List<String> senders = strings(request.jsonArray("from_list"));
        int count = 0;
        for (Message message : store.getMessages(account, request.longParam("folder", 0))) {
            boolean sender = senders.isEmpty();
            for (String from : senders) {
                sender |= from.equalsIgnoreCase(message.from.email);
            }
            if (sender && (!request.flag("unread_only") || message.unread)) {
                count++;
            }
        }
        return ok(json("count", count));
    }

    private Response addressBook(Account account) {
        JSONArray contacts = new JSONArray();
        for (Contact contact : account.getContacts()) {
            contacts.put(json("email", contact.email, "name", contact.name, "last_name", contact.lastName,
                    "nick", contact.nick, "phones", new JSONArray(contact.phones)));
        }
        return ok(json("contacts", contacts));
    }

    private Response addressBookFast(Account account) {
        JSONArray people = new JSONArray();
        for (Contact contact : account.getContacts()) {
            JSONArray names = new JSONArray();
            names.put((contact.name + " " + contact.lastName).trim());
            JSONArray person = new JSONArray();
            person.put(contact.email);
            person.put(names);
            people.put(person);
        }
        return ok(people);
    }

    private Response filters(Account account) {
        JSONArray filters = new JSONArray();
        for (Filter filter : store.getFilters(account)) {
            JSONArray conditions = new JSONArray();
            for (String from : filter.froms) {
                conditions.put(json("name", "from", "value", from));
            }
            filters.put(json("id", filter.id, "enabled", filter.enabled, "folder", filter.folder, "read", filter.read,
                    "conditions", conditions));
        }
        return ok(json("filters", filters));
    }

    // ---- JSON of the store ----

    private Response checkFolder(Session session, long folderId) {
        if (session.account.folder(folderId) == null) {
            return folderError("not_exists", folderId);
        }
        return store.isLocked(session, folderId) ? folderError("not_open", folderId) : null;
    }

    /**
     * Why a folder could not be renamed or removed: it does not exist, or it is a system one.
     */
    private static Response folderChangeError(Account account, long folderId) {
        return folderError(account.folders.containsKey(folderId) ? "invalid" : "not_exists", folderId);
    }

    private JSONArray folders(Account account) {
        JSONArray result = new JSONArray();
        for (Folder folder : store.getFolders(account)) {
            List<Message> messages = store.getMessages(account, folder.id);
            int unread = 0;
            Map<String, Boolean> threads = new LinkedHashMap<>();
            for (Message message : messages) {
                unread += message.unread ? 1 : 0;
                threads.put(message.threadId, Boolean.TRUE.equals(threads.get(message.threadId)) || message.unread);
            }
            int unreadThreads = 0;
            for (boolean threadUnread : threads.values()) {
                unreadThreads += threadUnread ? 1 : 0;
            }
            result.put(json("id", folder.id, "name", folder.name, "parent", folder.parent, "messages", messages.size(),
                    "unread", unread, "threads", threads.size(), "unread_threads", unreadThreads,
                    "security", folder.isProtected() ? 1 : 0, "last_modified", account.getLastModified()));
        }
        return result;
    }

    static JSONObject message(Message message, int snippetLimit) {
        return json("id", message.id, "folder", message.folderId, "date", message.date,
                "subject", htmlEscape(message.subject), "snippet", cut(message.getSnippet(), snippetLimit),
                "priority", message.priority, "thread_id", message.threadId, "flags", flags(message), "meta", meta(message),
                "correspondents", json("from", addresses(Collections.singletonList(message.from)),
                        "to", addresses(message.to)));
    }

    /** The mail's payments meta array, null for none. */
    private static JSONArray meta(Message message) {
        try {
            return message.meta == null ? null : new JSONArray(message.meta);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject flags(Message message) {
        return json("unread", message.unread, "flagged", message.flagged, "reply", message.replied,
                "forward", message.forwarded, "attach", !message.attachments.isEmpty(), "newsletter", message.newsletter);
    }

    /**
     * A thread with one representation per folder it has mails in (the folder of its newest mail
     * first).
     */
    private JSONObject thread(Account account, String threadId, int snippetLimit) {
        List<Message> messages = store.getThreadMessages(account, threadId);
        Map<Long, List<Message>> byFolder = new LinkedHashMap<>();
        for (Message message : messages) {
            List<Message> list = byFolder.get(message.folderId);
            if (list == null) {
                list = new ArrayList<>();
                byFolder.put(message.folderId, list);
            }
            list.add(message);
        }
        JSONArray representations = new JSONArray();
        for (Map.Entry<Long, List<Message>> entry : byFolder.entrySet()) {
            Message last = entry.getValue().get(0);
            int unread = 0;
            int flagged = 0;
            boolean attach = false;
            boolean replied = false;
            boolean forwarded = false;
            long snoozeDate = 0;
            List<Address> senders = new ArrayList<>();
            for (Message message : entry.getValue()) {
                unread += message.unread ? 1 : 0;
                flagged += message.flagged ? 1 : 0;
                attach |= !message.attachments.isEmpty();
                replied |= message.replied;
                forwarded |= message.forwarded;
                snoozeDate = Math.max(snoozeDate, message.snoozeDate);
                boolean known = false;
                for (Address sender : senders) {
                    known |= sender.email.equalsIgnoreCase(message.from.email);
                }
                if (!known) {
                    senders.add(message.from);
                }
            }
            representations.put(json("folder", entry.getKey(), "last", last.id, "length", entry.getValue().size(),
                    "subject", htmlEscape(last.subject), "snippet", cut(last.getSnippet(), snippetLimit), "date", last.date,
                    "unread", unread, "flagged", flagged,
                    "snooze_date", snoozeDate, "meta", meta(last),
                    "flags", json("attach", attach, "reply", replied, "forward", forwarded, "newsletter", last.newsletter),
                    "correspondents", json("from", addresses(senders), "to", addresses(last.to),
                            "cc", addresses(last.cc), "bcc", addresses(last.bcc))));
        }
        return json("id", threadId, "priority", messages.isEmpty() ? 3 : messages.get(0).priority,
                "length", messages.size(), "representations", representations);
    }

    private JSONObject attach(Attachment attachment) {
        return json("type", "attach", "id", attachment.partId, "file_id", attachment.partId, "name", attachment.name,
                "size", attachment.data.length, "content_type", attachment.contentType, "thumbnail", false,
                "disposition", attachment.cid != null ? "inline" : "attachment", "cid", attachment.cid,
                "href", json("download", server.getBaseUrl() + "/api/v1/messages/attaches/download?id="
                        + StubMailServer.urlEncode(attachment.partId)));
    }

    private static JSONArray addresses(List<Address> addresses) {
        JSONArray result = new JSONArray();
        for (Address address : addresses) {
            result.put(json("name", htmlEscape(address.name), "email", address.email));
        }
        return result;
    }

    /**
     * The push subscription of several accounts ("settings": [{"email", ...}]). It carries no session: the accounts
     * the store does not have are the unauthorized ones, answered with a 403 listing their emails.
     */
    private Response pushSettings(Request request) {
        JSONArray settings = request.jsonArray("settings");
        JSONArray unknown = new JSONArray();
        for (int i = 0; i < settings.length(); i++) {
            String email = settings.optJSONObject(i).optString("email");
            if (store.getAccount(email) == null) {
                unknown.put(email);
            }
        }
        return unknown.length() == 0 ? ok(new JSONObject()) : status(403, unknown);
    }

    // ---- answers and helpers ----

    static Response ok(Object body) {
        return Response.json(json("status", 200, "body", body).toString());
    }

    private static Response ok(Object body, long lastModified) {
        return Response.json(json("status", 200, "body", body, "last_modified", lastModified).toString());
    }

    static Response status(int status, Object body) {
        return Response.json(json("status", status, "body", body).toString());
    }

    /**
     * A folder error in the body (where most requests read it) and at the root (where the thread
     * list reads it).
     */
    private static Response folderError(String error, long folderId) {
        JSONObject folder = json("error", error, "value", folderId);
        return Response.json(json("status", 400, "body", json("folder", folder), "folder", folder).toString());
    }

    private static <T> List<T> page(List<T> items, Request request) {
        return page(items, request.intParam("offset", 0), request.intParam("limit", DEFAULT_LIMIT));
    }

    private static <T> List<T> page(List<T> items, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), items.size());
        int to = limit <= 0 ? items.size() : Math.min(items.size(), from + limit);
        return new ArrayList<>(items.subList(from, to));
    }

    static String cut(String text, int limit) {
        return limit > 0 && text.length() > limit ? text.substring(0, limit) : text;
    }

    /**
     * Seconds from a time the client may give in seconds or milliseconds.
     */
    private static long seconds(long time) {
        return time > 100000000000L ? time / 1000L : time;
    }

    private static String emptyToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static List<String> strings(JSONArray array) {
        List<String> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.optString(i));
        }
        return result;
    }

    private static List<Long> longs(List<String> values) {
        List<Long> result = new ArrayList<>();
        for (String value : values) {
            try {
                result.add(Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                // not a folder id; left out
            }
        }
        return result;
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }
}

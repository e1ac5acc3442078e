// Stand-in for the product's own mail server (its data side): the accounts, sessions, folders,
// mails, filters and address books that StubMailServer serves, kept in memory. Not the product's
// server; made from what the client sends and parses.
package ru.pelraro.stubserver;

import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-memory mail store of the stand-in server. Every account has the system folders the client
 * insists on (inbox 0, sent 500000, drafts 500001, trash 500002, spam 950) and the folders made for
 * it; a mail sent to an account of the store lands in its inbox, through its filters. Each change
 * of an account moves its "last modified" stamp on, which the list requests compare with the stamp
 * the client sends. All methods lock the store, so the server's threads and a test can use it at
 * once.
 */
public class StubMailStore {

    public static final long FOLDER_INBOX = 0L;
    public static final long FOLDER_SENT = 500000L;
    public static final long FOLDER_DRAFTS = 500001L;
    public static final long FOLDER_TRASH = 500002L;
    public static final long FOLDER_SPAM = 950L;

    private static final long[] SYSTEM_FOLDERS = {FOLDER_INBOX, FOLDER_SENT, FOLDER_DRAFTS, FOLDER_TRASH, FOLDER_SPAM};
    private static final String[] SYSTEM_FOLDER_NAMES = {"Inbox", "Sent", "Drafts", "Trash", "Spam"};
    /**
     * While an account groups its mails (meta threads on), the inbox mails given a category are
     * listed in the category's folder, by category.
     */
    static final Map<String, Folder> CATEGORY_FOLDERS = new LinkedHashMap<>();

    static {
        CATEGORY_FOLDERS.put("social", new Folder(500011L, "Social"));
        CATEGORY_FOLDERS.put("discounts", new Folder(500012L, "Discounts"));
        CATEGORY_FOLDERS.put("newsletters", new Folder(500013L, "Newsletters"));
    }

    private static final Pattern ADDRESS = Pattern.compile("[^@\\s<>\",;]+@[^@\\s<>\",;.][^@\\s<>\",;]*");
    private static final Pattern SUBJECT_PREFIX = Pattern.compile("^\\s*(re|fwd?|fw)\\s*(\\[\\d+\\])?\\s*:\\s*",
            Pattern.CASE_INSENSITIVE);

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> credentials = new HashMap<>();
    private final Map<String, Session> refreshTokens = new HashMap<>();
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final Map<String, String> phoneTokens = new HashMap<>();
    private final Map<String, Session> signupSessions = new HashMap<>();
    private final Map<String, String[]> deletionCodes = new HashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Map<String, String> providerCodes = new HashMap<>();
    private final Map<String, Boolean> sdkClients = new HashMap<>();
    private final Map<String, String> secondSteps = new HashMap<>();
    private final Set<String> pushAuthLogins = new HashSet<>();
    private final Map<String, String[]> pendingSignups = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private long nextBonusId = 1;
    /** Seconds a test has moved the store's clock on by (passTime), for the reminders due. */
    private long clockOffset;
    /** Bonus cards on (the sidebar's Discounts), their barcodes (api/offline/*, on this server) trusted. */
    private String configuration = "{\"config\": {\"bonus_offline\": {\"enabled\": true},"
            + " \"trusted_urls\": {\"bonus\": \"http://127\\\\.0\\\\.0\\\\.1:\\\\d+/api/offline/.*\"}}}";
    private String translations = "{\"config\": {}}";

    // ---- set up by a test or the start command ----

    public synchronized Account addAccount(String login, String password) {
        return addAccount(login, password, "", "");
    }

    public synchronized Account addAccount(String login, String password, String firstName, String lastName) {
        Account account = new Account(login.toLowerCase(Locale.ROOT), password, firstName, lastName);
        for (int i = 0; i < SYSTEM_FOLDERS.length; i++) {
            account.folders.put(SYSTEM_FOLDERS[i], new Folder(SYSTEM_FOLDERS[i], SYSTEM_FOLDER_NAMES[i]));
        }
        account.touch();
        accounts.put(account.login, account);
        return account;
    }

    public synchronized Account getAccount(String login) {
        return login == null ? null : accounts.get(login.toLowerCase(Locale.ROOT));
    }

    /**
     * A mail from someone outside the store to an account of it, as the account's inbox (and
     * filters) take it. Gives the id of the mail, or null when the account is unknown.
     */
    public synchronized String deliver(String from, String toLogin, String subject, String text, Attachment... attachments) {
        Account account = getAccount(toLogin);
        if (account == null) {
            return null;
        }
        Message message = new Message();
        message.from = Address.parse(from);
        message.to.add(new Address("", account.login));
        message.subject = subject;
        message.text = text;
        // as a mail server's web view shows a text mail; the client shows the HTML body only
        message.html = "<div>" + StubMailServer.htmlEscape(text).replace("\n", "<br>") + "</div>";
        message.date = now();
        for (Attachment attachment : attachments) {
            message.attachments.add(new Attachment(attachment.name, attachment.contentType, attachment.data));
        }
        return receive(account, message).id;
    }

    /**
     * Puts a copy of a mail's file into the account's cloud folder.
     */
    public synchronized void saveToCloud(Account account, String folder, Attachment file) {
        if (!account.cloud.containsKey(folder)) {
            account.cloud.put(folder, new ArrayList<Attachment>());
        }
        account.cloud.get(folder).add(new Attachment(file.name, file.contentType, file.data));
    }

    /**
     * The names of the files in the account's cloud folder.
     */
    public synchronized List<String> getCloudFiles(String login, String folder) {
        List<String> names = new ArrayList<>();
        List<Attachment> files = getAccount(login).cloud.get(folder);
        for (Attachment file : files != null ? files : Collections.<Attachment>emptyList()) {
            names.add(file.name);
        }
        return names;
    }

    /**
     * Protects a folder with a password (null takes the protection off).
     */
    public synchronized void setFolderPassword(String login, long folderId, String password) {
        getAccount(login).folders.get(folderId).password = password;
    }

    public synchronized void setConfiguration(String configurationJson) {
        configuration = configurationJson;
    }

    public synchronized String getConfiguration() {
        return configuration;
    }

    public synchronized void setTranslations(String translationsJson) {
        translations = translationsJson;
    }

    public synchronized String getTranslations() {
        return translations;
    }

    /**
     * The mails of a folder of an account, newest first (copies, for checks).
     */
    public synchronized List<Message> getMessages(String login, long folderId) {
        List<Message> result = new ArrayList<>();
        for (Message message : getAccount(login).inFolder(folderId)) {
            result.add(message.copy(message.id, message.folderId));
        }
        return result;
    }

    // ---- sessions ----

    /**
     * A session of the account for a right password, else null.
     */
    public synchronized Session login(String login, String password) {
        Account account = getAccount(login);
        if (account == null || password == null || !password.equals(account.password)) {
            return null;
        }
        Session session = new Session(account, newSecret(), newSecret(), newSecret());
        credentials.put(session.cookie, session);
        credentials.put(session.accessToken, session);
        refreshTokens.put(session.refreshToken, session);
        return session;
    }

    /**
     * The session a cookie or token was given for; null for one the store does not know.
     */
    public synchronized Session findSession(String credential) {
        return credential == null ? null : credentials.get(credential);
    }

    /**
     * A new access token for a refresh token, or null for an unknown one.
     */
    public synchronized String refresh(String refreshToken) {
        Session session = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (session == null) {
            return null;
        }
        credentials.remove(session.accessToken);
        session.accessToken = newSecret();
        credentials.put(session.accessToken, session);
        return session.accessToken;
    }

    public synchronized void logout(Session session) {
        credentials.remove(session.cookie);
        credentials.remove(session.accessToken);
        refreshTokens.remove(session.refreshToken);
    }

    public synchronized void logoutByRefreshToken(String refreshToken) {
        Session session = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (session != null) {
            logout(session);
        }
    }

    // ---- sign-up ----

    /**
     * A token that proves the phone, as the phone check (the code sent to it) gives it; a sign-up
     * with the token is tied to the phone.
     */
    public synchronized String issuePhoneToken(String phone) {
        String token = newSecret();
        phoneTokens.put(token, phone);
        return token;
    }

    /**
     * The phone a token proves, null for a token the store did not give.
     */
    public synchronized String getPhone(String phoneToken) {
        return phoneToken == null ? null : phoneTokens.get(phoneToken);
    }

    /**
     * Makes the account and logs it in; gives the one-time key the session is taken with
     * (takeSignupSession).
     */
    synchronized String signUp(String login, String password, String firstName, String lastName, String phone) {
        Account account = addAccount(login, password, firstName, lastName);
        account.phone = phone;
        String key = newSecret();
        signupSessions.put(key, login(account.login, password));
        return key;
    }

    /**
     * A sign-up that waits for the code sent to its phone (sendSignupCode); gives its id.
     */
    synchronized String startSignup(String login, String password, String firstName, String lastName, String phone) {
        String id = newSecret();
        pendingSignups.put(id, new String[]{login, password, firstName, lastName, phone, null});
        return id;
    }

    /**
     * Sends a code of six digits to the phone of the sign-up (a test reads it with getSignupCode);
     * false for an unknown id.
     */
    synchronized boolean sendSignupCode(String id) {
        String[] signup = id == null ? null : pendingSignups.get(id);
        if (signup == null) {
            return false;
        }
        signup[5] = String.format("%06d", random.nextInt(1000000));
        return true;
    }

    /**
     * The code last sent to the phone for a sign-up, null when none was.
     */
    public synchronized String getSignupCode(String phone) {
        String code = null;
        for (String[] signup : pendingSignups.values()) {
            code = signup[4].equals(phone) && signup[5] != null ? signup[5] : code;
        }
        return code;
    }

    /**
     * Makes the account of the sign-up when the code is the one sent to its phone and gives the
     * key of its session (takeSignupSession); null otherwise.
     */
    synchronized String confirmSignup(String id, String code) {
        String[] signup = id == null ? null : pendingSignups.get(id);
        if (signup == null || signup[5] == null || !signup[5].equals(code)) {
            return null;
        }
        pendingSignups.remove(id);
        return signUp(signup[0], signup[1], signup[2], signup[3], signup[4]);
    }

    /**
     * The session of a sign-up, once; null for an unknown or used key.
     */
    synchronized Session takeSignupSession(String key) {
        return key == null ? null : signupSessions.remove(key);
    }

    // ---- phone login ----

    /**
     * A new login code for the phone, as the SMS or the call brings it; kept until it is used.
     */
    synchronized String sendPhoneCode(String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        phoneCodes.put(phone, code);
        return code;
    }

    /**
     * The code last sent to the phone and not used yet; null when there is none.
     */
    public synchronized String getPhoneCode(String phone) {
        return phone == null ? null : phoneCodes.get(phone);
    }

    /**
     * For the phone's right code (used once): the addresses of the accounts of the phone; null for
     * a wrong code.
     */
    synchronized List<String> loginByPhoneCode(String phone, String code) {
        if (code == null || !code.equals(getPhoneCode(phone))) {
            return null;
        }
        phoneCodes.remove(phone);
        List<String> emails = new ArrayList<>();
        for (Account account : accounts.values()) {
            if (phone.equals(account.phone)) {
                emails.add(account.login);
            }
        }
        return emails;
    }

    /**
     * A session of the account whose phone the token proves, else null.
     */
    synchronized Session loginByPhoneToken(String login, String phoneToken) {
        Account account = getAccount(login);
        String phone = getPhone(phoneToken);
        return account == null || phone == null || !phone.equals(account.phone) ? null
                : login(account.login, account.password);
    }

    // ---- OAuth providers ----

    /**
     * The code a provider's sign-in page gives for its mailbox (the redirect to the app carries it);
     * the own server takes it once.
     */
    public synchronized String issueProviderCode(String email) {
        String code = newSecret();
        providerCodes.put(code, email.toLowerCase(Locale.ROOT));
        return code;
    }

    /**
     * A session of the mailbox the code was given for, made an account of the store the first time;
     * null for an unknown or used code.
     */
    synchronized Session loginByProviderCode(String code) {
        String email = code == null ? null : providerCodes.remove(code);
        if (email == null) {
            return null;
        }
        Account account = getAccount(email) == null ? addAccount(email, newSecret()) : getAccount(email);
        return login(account.login, account.password);
    }

    // ---- apps that log in through the SDK ----

    /**
     * Makes an app known to the SDK login: its OAuth client, its package and the SHA-256
     * fingerprint of its signing certificate; internal for the own apps.
     */
    public synchronized void addSdkClient(String clientId, String packageName, String fingerprint, boolean internal) {
        sdkClients.put(clientId + "/" + packageName + "/" + fingerprint.toUpperCase(Locale.ROOT), internal);
    }

    /**
     * Whether the known app is an own one; null for an app the store does not know.
     */
    synchronized Boolean isInternalSdkClient(String clientId, String packageName, String fingerprint) {
        return fingerprint == null ? null
                : sdkClients.get(clientId + "/" + packageName + "/" + fingerprint.toUpperCase(Locale.ROOT));
    }

    // ---- second step ----

    /**
     * Makes the account confirm each password login with a second step.
     */
    public synchronized void requireSecondStep(String login) {
        secondSteps.put(getAccount(login).login, null);
    }

    /**
     * For the right password of an account with a second step: the key ("tsa") of its second step,
     * new for each login; null otherwise.
     */
    synchronized String startSecondStep(String login, String password) {
        Account account = getAccount(login);
        if (account == null || !secondSteps.containsKey(account.login) || !account.password.equals(password)) {
            return null;
        }
        secondSteps.put(account.login, newSecret());
        return secondSteps.get(account.login);
    }

    /**
     * Turns on the account's confirmation of logins by push (with an SMS code when the account has
     * a phone, else with its password).
     */
    public synchronized void enablePushAuth(String login) {
        pushAuthLogins.add(getAccount(login).login);
    }

    synchronized boolean isPushAuthEnabled(Account account) {
        return pushAuthLogins.contains(account.login);
    }

    /**
     * Opens a password protected folder for the session; false for a wrong password.
     */
    public synchronized boolean openFolder(Session session, long folderId, String password) {
        Folder folder = session.account.folders.get(folderId);
        if (folder == null || (folder.password != null && !folder.password.equals(password))) {
            return false;
        }
        session.openFolders.add(folderId);
        return true;
    }

    public synchronized void closeFolders(Session session, List<Long> folderIds) {
        if (folderIds == null) {
            session.openFolders.clear();
        } else {
            session.openFolders.removeAll(folderIds);
        }
    }

    /**
     * Whether the folder is password protected and not opened by the session.
     */
    public synchronized boolean isLocked(Session session, long folderId) {
        Folder folder = session.account.folders.get(folderId);
        return folder != null && folder.password != null && !session.openFolders.contains(folderId);
    }

    // ---- account deletion ----

    /**
     * Starts the deletion of the account: a code of six digits goes to its owner (a test reads it
     * with getDeletionCode); gives the token the confirmation names.
     */
    synchronized String startDeletion(Account account) {
        String token = newSecret();
        deletionCodes.put(token, new String[]{account.login, String.format("%06d", random.nextInt(1000000))});
        return token;
    }

    /**
     * The code last sent for the deletion of the account, null when none was asked for.
     */
    public synchronized String getDeletionCode(String login) {
        String code = null;
        for (String[] deletion : deletionCodes.values()) {
            code = deletion[0].equals(login) ? deletion[1] : code;
        }
        return code;
    }

    /**
     * Deletes the account, with its sessions, when the code is the one sent for the token; false
     * otherwise.
     */
    synchronized boolean confirmDeletion(Account account, String token, String code) {
        String[] deletion = token == null ? null : deletionCodes.get(token);
        if (deletion == null || !deletion[0].equals(account.login) || !deletion[1].equals(code)) {
            return false;
        }
        deletionCodes.remove(token);
        for (Session session : new ArrayList<>(credentials.values())) {
            if (session.account == account) {
                logout(session);
            }
        }
        accounts.remove(account.login);
        return true;
    }

    // ---- folders ----

    public synchronized List<Folder> getFolders(Account account) {
        deliverScheduled();
        List<Folder> folders = new ArrayList<>(account.folders.values());
        folders.addAll(account.metaThreads ? CATEGORY_FOLDERS.values() : Collections.<Folder>emptyList());
        return folders;
    }

    public synchronized Folder createFolder(Account account, String name) {
        long id = account.nextFolderId++;
        while (account.folders.containsKey(id)) {
            id = account.nextFolderId++;
        }
        Folder folder = new Folder(id, name);
        account.folders.put(id, folder);
        account.touch();
        return folder;
    }

    public synchronized boolean renameFolder(Account account, long id, String name) {
        Folder folder = account.folders.get(id);
        if (folder == null || isSystemFolder(id)) {
            return false;
        }
        folder.name = name;
        account.touch();
        return true;
    }

    /**
     * Removes a folder the user made; its mails go to the trash.
     */
    public synchronized boolean removeFolder(Account account, long id) {
        if (!account.folders.containsKey(id) || isSystemFolder(id)) {
            return false;
        }
        for (Message message : account.inFolder(id)) {
            message.folderId = FOLDER_TRASH;
        }
        account.folders.remove(id);
        account.touch();
        return true;
    }

    /**
     * Deletes every mail of the folder for good.
     */
    public synchronized boolean clearFolder(Account account, long id) {
        if (account.folder(id) == null) {
            return false;
        }
        account.messages.removeAll(account.inFolder(id));
        account.touch();
        return true;
    }

    public static boolean isSystemFolder(long id) {
        for (long systemId : SYSTEM_FOLDERS) {
            if (systemId == id) {
                return true;
            }
        }
        return false;
    }

    // ---- mails ----

    public synchronized List<Message> getMessages(Account account, long folderId) {
        deliverScheduled();
        return account.inFolder(folderId);
    }

    public synchronized Message getMessage(Account account, String id) {
        deliverScheduled();
        return account.find(id);
    }

    /**
     * Moves the mails to the folder; folder -1 deletes them for good. Ids the account does not
     * have are left out. False when the folder does not exist.
     */
    public synchronized boolean move(Account account, List<String> ids, long folderId) {
        if (folderId != -1 && !account.folders.containsKey(folderId)) {
            return false;
        }
        for (String id : ids) {
            Message message = account.find(id);
            if (message == null) {
                continue;
            }
            if (folderId == -1) {
                account.messages.remove(message);
            } else {
                message.folderId = folderId;
            }
        }
        account.touch();
        return true;
    }

    /**
     * Removes the mails: into the trash, or for good for those already there.
     */
    public synchronized void remove(Account account, List<String> ids) {
        for (String id : ids) {
            Message message = account.find(id);
            if (message == null) {
                continue;
            }
            if (message.folderId == FOLDER_TRASH) {
                account.messages.remove(message);
            } else {
                message.folderId = FOLDER_TRASH;
            }
        }
        account.touch();
    }

    /**
     * Unsubscribes the account from the senders of the mails, which go to the trash.
     */
    public synchronized void unsubscribe(Account account, List<String> ids) {
        for (String id : ids) {
            Message message = account.find(id);
            if (message != null) {
                account.unsubscribed.add(message.from.email);
            }
        }
        remove(account, ids);
    }

    /**
     * Sets ("set") or clears ("unset") the "unread" or "flagged" mark of the mails.
     */
    public synchronized void mark(Account account, List<String> ids, String mark, String action) {
        boolean value = "set".equals(action);
        for (String id : ids) {
            Message message = account.find(id);
            if (message != null) {
                applyMark(message, mark, value);
            }
        }
        account.touch();
    }

    /**
     * Marks every mail of the folder not newer than the given time (seconds; 0 for all).
     */
    public synchronized void markAll(Account account, long folderId, String mark, String action, long notNewerThan) {
        boolean value = "set".equals(action);
        for (Message message : account.inFolder(folderId)) {
            if (notNewerThan <= 0 || message.date <= notNewerThan) {
                applyMark(message, mark, value);
            }
        }
        account.touch();
    }

    /**
     * Moves the mails of a folder (only those from the given senders, only newsletters, only those
     * not newer than the given time, when asked) into another folder.
     */
    public synchronized boolean moveAll(Account account, long fromFolder, long toFolder, List<String> senders,
                                        boolean newslettersOnly, long notNewerThan) {
        if (!account.folders.containsKey(toFolder)) {
            return false;
        }
        for (Message message : account.inFolder(fromFolder)) {
            if ((senders == null || containsIgnoreCase(senders, message.from.email))
                    && (!newslettersOnly || message.newsletter)
                    && (notNewerThan <= 0 || message.date <= notNewerThan)) {
                message.folderId = toFolder;
            }
        }
        account.touch();
        return true;
    }

    private static void applyMark(Message message, String mark, boolean value) {
        if ("unread".equals(mark)) {
            message.unread = value;
        } else if ("flagged".equals(mark)) {
            message.flagged = value;
        }
    }

    /**
     * Sends a mail: a copy lands in the sender's Sent folder and one in the inbox of each
     * recipient that is an account of the store. A send date in the future keeps the mail until
     * then. The mail replied to or forwarded gets its mark; a draft sent is gone from Drafts.
     * Gives the invalid recipient, if there is one, as the error.
     */
    public synchronized SendResult send(Account sender, SendRequest request) {
        deliverScheduled();
        Message message = new Message();
        message.from = request.from != null && !request.from.trim().isEmpty()
                ? Address.parse(request.from) : new Address(sender.firstName + " " + sender.lastName, sender.login);
        String[][] fields = {{"to", request.to}, {"cc", request.cc}, {"bcc", request.bcc}};
        for (String[] field : fields) {
            List<Address> list = "to".equals(field[0]) ? message.to : "cc".equals(field[0]) ? message.cc : message.bcc;
            for (String item : Address.split(field[1])) {
                Address address = Address.parse(item);
                if (!ADDRESS.matcher(address.email).matches()) {
                    return SendResult.invalid("correspondents." + field[0], item);
                }
                list.add(address);
            }
        }
        if (message.to.isEmpty() && message.cc.isEmpty() && message.bcc.isEmpty()) {
            return SendResult.invalid("correspondents.to", "");
        }
        message.subject = request.subject != null ? request.subject : "";
        message.html = request.html != null ? request.html : "";
        message.text = request.text != null ? request.text : "";
        message.priority = request.priority;
        message.date = request.sendDate > now() ? request.sendDate : now();
        message.unread = false;
        Message redirected = request.redirect != null ? sender.find(request.redirect) : null;
        if (redirected != null) {
            // a redirect resends the mail as it stands, from its own sender
            message.from = redirected.from;
            message.subject = redirected.subject;
            message.html = redirected.html;
            message.text = redirected.text;
            for (Attachment attachment : redirected.attachments) {
                message.attachments.add(new Attachment(attachment.name, attachment.contentType, attachment.data));
            }
        }
        copyAttachments(sender, request, message);

        Message original = request.reply != null ? sender.find(request.reply) : null;
        if (original != null) {
            original.replied = true;
        }
        Message forwarded = request.forward != null ? sender.find(request.forward) : null;
        if (forwarded != null) {
            forwarded.forwarded = true;
        }
        Message draft = request.draft != null ? sender.find(request.draft) : null;
        if (draft != null && draft.folderId == FOLDER_DRAFTS) {
            sender.messages.remove(draft);
        }
        if (message.date > now()) {
            scheduled.add(new Scheduled(sender, message, original));
        } else {
            dispatch(sender, message, original);
        }
        sender.touch();
        return SendResult.ok(message.id);
    }

    /**
     * Saves the mail in the account's Drafts as it stands, the addresses unchecked; the draft it
     * was opened from (request.draft) is replaced, its attachments kept but for the removed ones.
     * Gives the new draft's id.
     */
    public synchronized String saveDraft(Account account, SendRequest request) {
        Message message = new Message();
        message.from = new Address(account.firstName + " " + account.lastName, account.login);
        for (String item : Address.split(request.to)) {
            message.to.add(Address.parse(item));
        }
        for (String item : Address.split(request.cc)) {
            message.cc.add(Address.parse(item));
        }
        for (String item : Address.split(request.bcc)) {
            message.bcc.add(Address.parse(item));
        }
        message.subject = request.subject != null ? request.subject : "";
        message.html = request.html != null ? request.html : "";
        message.text = request.text != null ? request.text : "";
        message.date = now();
        copyAttachments(account, request, message);
        Message earlier = request.draft != null ? account.find(request.draft) : null;
        if (earlier != null && earlier.folderId == FOLDER_DRAFTS) {
            account.messages.remove(earlier);
        }
        message.id = newId();
        message.folderId = FOLDER_DRAFTS;
        message.threadId = threadFor(account, message.subject);
        account.messages.add(message);
        account.touch();
        return message.id;
    }

    private void copyAttachments(Account sender, SendRequest request, Message message) {
        String kept = request.forward != null ? request.forward : request.draft;
        Message source = kept != null ? sender.find(kept) : null;
        if (source != null) {
            for (Attachment attachment : source.attachments) {
                if (!request.removedParts.contains(attachment.partId)) {
                    message.attachments.add(new Attachment(attachment.name, attachment.contentType, attachment.data));
                }
            }
        }
        for (String fileId : request.fileIds) {
            Attachment attachment = sender.findAttachment(fileId);
            if (attachment != null) {
                message.attachments.add(new Attachment(attachment.name, attachment.contentType, attachment.data));
            }
        }
        List<Attachment> bundle = request.bundle != null ? sender.bundles.get(request.bundle) : null;
        if (bundle != null) {
            for (Attachment attachment : bundle) {
                message.attachments.add(new Attachment(attachment.name, attachment.contentType, attachment.data));
            }
        }
    }

    // ---- cloud uploads ----

    /**
     * A new empty cloud bundle of the account; its name serves as both its hash and its link.
     */
    public synchronized String createBundle(Account account) {
        String bundle = "bundle" + newId();
        account.bundles.put(bundle, new ArrayList<Attachment>());
        return bundle;
    }

    /**
     * The bytes the account has uploaded of the file with the hash, -1 when none.
     */
    public synchronized long uploadedSize(Account account, String hash) {
        byte[] data = account.uploads.get(hash);
        return data == null ? -1 : data.length;
    }

    /**
     * Takes bytes of the file with the hash, from the offset (at most where the file ends now).
     */
    public synchronized boolean upload(Account account, String hash, long offset, byte[] bytes) {
        byte[] data = account.uploads.get(hash);
        int kept = data == null ? 0 : data.length;
        if (hash == null || offset > kept) {
            return false;
        }
        byte[] file = new byte[(int) offset + bytes.length];
        if (data != null) {
            System.arraycopy(data, 0, file, 0, (int) offset);
        }
        System.arraycopy(bytes, 0, file, (int) offset, bytes.length);
        account.uploads.put(hash, file);
        return true;
    }

    /**
     * Adds the file uploaded under the hash, whole, to the bundle under the name.
     */
    public synchronized boolean addToBundle(Account account, String bundle, String name, String hash, long size) {
        byte[] data = account.uploads.get(hash);
        List<Attachment> files = account.bundles.get(bundle);
        if (data == null || data.length != size || files == null) {
            return false;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        files.add(new Attachment(name, type != null ? type : "application/octet-stream", data));
        return true;
    }

    private void dispatch(Account sender, Message message, Message original) {
        Message sent = message.copy(newId(), FOLDER_SENT);
        sent.threadId = original != null ? original.threadId : threadFor(sender, sent.subject);
        sender.messages.add(sent);
        sender.touch();
        Set<String> done = new HashSet<>();
        List<Address> recipients = new ArrayList<>(message.to);
        recipients.addAll(message.cc);
        recipients.addAll(message.bcc);
        for (Address recipient : recipients) {
            Account account = getAccount(recipient.email);
            if (account != null && done.add(account.login)) {
                Message copy = message.copy(null, FOLDER_INBOX);
                copy.bcc.clear();
                copy.unread = true;
                receive(account, copy);
            }
            sender.remember(recipient);
        }
    }

    /**
     * Files an incoming mail into the account: the inbox, or where its first matching filter
     * says.
     */
    private Message receive(Account account, Message message) {
        message.id = newId();
        message.folderId = FOLDER_INBOX;
        message.unread = true;
        for (Filter filter : account.filters) {
            if (filter.enabled && filter.matches(message)) {
                if (account.folders.containsKey(filter.folder)) {
                    message.folderId = filter.folder;
                }
                if (filter.read) {
                    message.unread = false;
                }
                break;
            }
        }
        message.threadId = threadFor(account, message.subject);
        account.messages.add(message);
        account.touch();
        return message;
    }

    private void deliverScheduled() {
        long now = now();
        for (Iterator<Scheduled> it = scheduled.iterator(); it.hasNext(); ) {
            Scheduled item = it.next();
            if (item.message.date <= now) {
                it.remove();
                dispatch(item.sender, item.message, item.original);
            }
        }
    }

    /**
     * Sets the mail's reminder (snooze) date, in seconds; 0 takes it off. False for a mail the
     * account does not have.
     */
    public synchronized boolean snooze(Account account, String id, long snoozeDate) {
        Message message = account.find(id);
        if (message == null) {
            return false;
        }
        message.snoozeDate = snoozeDate;
        account.touch();
        return true;
    }

    /**
     * Moves the store's clock on (for the reminders due) by the seconds given.
     */
    public synchronized void passTime(long seconds) {
        clockOffset += seconds;
    }

    /**
     * The account's mails whose reminder is due come back to the top of their folder, unread,
     * dated by the reminder, under a new id (the client lists a folder's mails by id).
     */
    public synchronized void wakeSnoozed(Account account) {
        for (Message message : account.messages) {
            if (message.snoozeDate > 0 && message.snoozeDate <= now() + clockOffset) {
                message.id = newId();
                message.date = message.snoozeDate;
                message.unread = true;
                message.snoozeDate = 0;
                account.touch();
            }
        }
    }

    /**
     * The thread of a mail: that of the account's mails of the same subject (without "Re:" and
     * the like), or a new one.
     */
    private String threadFor(Account account, String subject) {
        String key = normalizeSubject(subject);
        for (Message message : account.messages) {
            if (message.threadId != null && normalizeSubject(message.subject).equals(key)) {
                return message.threadId;
            }
        }
        return "t" + newId();
    }

    static String normalizeSubject(String subject) {
        String result = subject == null ? "" : subject;
        Matcher matcher = SUBJECT_PREFIX.matcher(result);
        while (matcher.find()) {
            result = result.substring(matcher.end());
            matcher = SUBJECT_PREFIX.matcher(result);
        }
        return result.trim().toLowerCase(Locale.ROOT);
    }

    // ---- threads ----

    /**
     * The threads that have mails in the folder, the one with the newest mail there first.
     */
    public synchronized List<String> getThreads(Account account, long folderId) {
        deliverScheduled();
        List<String> threads = new ArrayList<>();
        for (Message message : account.inFolder(folderId)) {
            if (!threads.contains(message.threadId)) {
                threads.add(message.threadId);
            }
        }
        return threads;
    }

    /**
     * The mails of a thread, newest first.
     */
    public synchronized List<Message> getThreadMessages(Account account, String threadId) {
        List<Message> result = new ArrayList<>();
        for (Message message : account.sorted()) {
            if (message.threadId.equals(threadId)) {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * The ids of the thread's mails in the folder.
     */
    public synchronized List<String> getThreadIds(Account account, String threadId, long folderId) {
        List<String> ids = new ArrayList<>();
        for (Message message : getThreadMessages(account, threadId)) {
            if (account.folderOf(message) == folderId) {
                ids.add(message.id);
            }
        }
        return ids;
    }

    // ---- search ----

    public synchronized List<Message> search(Account account, SearchQuery query) {
        deliverScheduled();
        List<Message> result = new ArrayList<>();
        for (Message message : account.sorted()) {
            if (query.matches(message)) {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * Words of the account's subjects, texts, senders and recipients that begin with the query, with
     * the number of mails they stand in, most frequent first.
     */
    public synchronized List<Map.Entry<String, Integer>> suggest(Account account, String query) {
        String prefix = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        Map<String, Integer> counts = new LinkedHashMap<>();
        if (prefix.isEmpty()) {
            return new ArrayList<>(counts.entrySet());
        }
        for (Message message : account.sorted()) {
            Set<String> words = new HashSet<>();
            String source = message.subject + " " + message.getSnippet() + " " + message.from.name + " "
                    + message.from.email + " " + Address.format(message.to);
            for (String word : source.toLowerCase(Locale.ROOT).split("[\\s,<>\"()]+|[.!?;:]+(?=\\s|$)")) {
                if (word.startsWith(prefix)) {
                    words.add(word);
                }
            }
            for (String word : words) {
                Integer count = counts.get(word);
                counts.put(word, count == null ? 1 : count + 1);
            }
        }
        List<Map.Entry<String, Integer>> result = new ArrayList<>(counts.entrySet());
        Collections.sort(result, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        return result;
    }

    // ---- filters ----

    public synchronized List<Filter> getFilters(Account account) {
        return new ArrayList<>(account.filters);
    }

    /**
     * Adds (id null) or changes a filter and applies it to the mails of the folders named; gives
     * its id, or null for an unknown filter.
     */
    public synchronized String saveFilter(Account account, String id, List<String> froms, long folder, boolean read,
                                          List<Long> applyToFolders) {
        Filter filter;
        if (id == null) {
            filter = new Filter("f" + newId());
            account.filters.add(filter);
        } else {
            filter = account.findFilter(id);
            if (filter == null) {
                return null;
            }
        }
        filter.froms = new ArrayList<>(froms);
        filter.folder = folder;
        filter.read = read;
        for (long folderId : applyToFolders) {
            for (Message message : account.inFolder(folderId)) {
                if (filter.matches(message)) {
                    if (account.folders.containsKey(folder)) {
                        message.folderId = folder;
                    }
                    if (read) {
                        message.unread = false;
                    }
                }
            }
        }
        account.touch();
        return filter.id;
    }

    /**
     * Changes the account's helper of the type as api/v1/helpers/update asks (a null state keeps
     * it) and gives it.
     */
    public synchronized Helper updateHelper(Account account, int type, Boolean state, boolean shown, boolean closed) {
        Helper helper = account.helpers.get(type);
        if (helper == null) {
            helper = new Helper(type);
            account.helpers.put(type, helper);
        }
        if (state != null) {
            helper.state = state;
        }
        helper.showCount += shown ? 1 : 0;
        helper.closeCount += closed ? 1 : 0;
        helper.time = now();
        return helper;
    }

    public synchronized boolean hasFilterFrom(Account account, String exceptId, List<String> froms) {
        for (Filter filter : account.filters) {
            if (!filter.id.equals(exceptId) && filter.froms.equals(froms)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void removeFilters(Account account, List<String> ids) {
        for (String id : ids) {
            Filter filter = account.findFilter(id);
            if (filter != null) {
                account.filters.remove(filter);
            }
        }
        account.touch();
    }

    // ---- helpers ----

    private String newId() {
        return String.format(Locale.ROOT, "%016d", nextId++);
    }

    private String newSecret() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(String.format(Locale.ROOT, "%02x", b));
        }
        return result.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static boolean containsIgnoreCase(List<String> values, String value) {
        for (String item : values) {
            if (item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the account a bonus card (a partner's discount with its promo code); each card gets an
     * id of its own.
     */
    public synchronized Bonus addBonus(String login, Bonus bonus) {
        bonus.id = nextBonusId++;
        getAccount(login).bonuses.add(bonus);
        return bonus;
    }

    public synchronized List<Bonus> getBonuses(Account account) {
        return new ArrayList<>(account.bonuses);
    }

    // ---- data ----

    public static class Account {
        public final String login;
        public String password;
        public String firstName;
        public String lastName;
        public boolean metaThreads;
        public boolean mailCheckDisabled;
        public boolean privacyPolicyAccepted;
        public boolean receiveNewsletters;
        /** The addresses of the senders the account has unsubscribed from. */
        public final List<String> unsubscribed = new ArrayList<>();
        public String phone;
        final Map<Long, Folder> folders = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();
        final List<Filter> filters = new ArrayList<>();
        final List<Contact> contacts = new ArrayList<>();
        /** The files saved to the account's cloud, by cloud folder. */
        final Map<String, List<Attachment>> cloud = new LinkedHashMap<>();
        final Map<String, byte[]> uploads = new HashMap<>();
        final Map<String, List<Attachment>> bundles = new HashMap<>();
        public final Map<Integer, Helper> helpers = new LinkedHashMap<>();
        final List<Bonus> bonuses = new ArrayList<>();
        long lastModified;
        long nextFolderId = 1;

        Account(String login, String password, String firstName, String lastName) {
            this.login = login;
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
        }

        /**
         * The stamp of the account's last change, in seconds, never the same twice.
         */
        public long getLastModified() {
            return lastModified;
        }

        public List<Contact> getContacts() {
            return contacts;
        }

        void touch() {
            lastModified = Math.max(lastModified + 1, now());
        }

        Message find(String id) {
            for (Message message : messages) {
                if (message.id.equals(id)) {
                    return message;
                }
            }
            return null;
        }

        Attachment findAttachment(String partId) {
            for (Message message : messages) {
                for (Attachment attachment : message.attachments) {
                    if (attachment.partId.equals(partId)) {
                        return attachment;
                    }
                }
            }
            return null;
        }

        Filter findFilter(String id) {
            for (Filter filter : filters) {
                if (filter.id.equals(id)) {
                    return filter;
                }
            }
            return null;
        }

        /**
         * Newest first; mails of one second keep the order they came in, later ones first.
         */
        List<Message> sorted() {
            List<Message> result = new ArrayList<>(messages);
            Collections.reverse(result);
            Collections.sort(result, new Comparator<Message>() {
                @Override
                public int compare(Message a, Message b) {
                    return Long.compare(b.date, a.date);
                }
            });
            return result;
        }

        /**
         * The account's folder of the id, or a category's one while the account groups its mails;
         * null for none.
         */
        Folder folder(long id) {
            for (Folder folder : metaThreads ? CATEGORY_FOLDERS.values() : Collections.<Folder>emptyList()) {
                if (folder.id == id) {
                    return folder;
                }
            }
            return folders.get(id);
        }

        /**
         * The folder the mail is listed in: for an inbox mail with a category, the category's one
         * while the account groups its mails.
         */
        long folderOf(Message message) {
            Folder category = message.category == null ? null : CATEGORY_FOLDERS.get(message.category);
            return metaThreads && category != null && message.folderId == FOLDER_INBOX ? category.id : message.folderId;
        }

        List<Message> inFolder(long folderId) {
            List<Message> result = new ArrayList<>();
            for (Message message : sorted()) {
                if (folderOf(message) == folderId) {
                    result.add(message);
                }
            }
            return result;
        }

        /**
         * Keeps an address written to in the address book.
         */
        void remember(Address address) {
            for (Contact contact : contacts) {
                if (contact.email.equalsIgnoreCase(address.email)) {
                    return;
                }
            }
            contacts.add(new Contact(address.email, address.name));
        }
    }

    public static class Folder {
        public final long id;
        public String name;
        public long parent = -1;
        String password;

        Folder(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public boolean isProtected() {
            return password != null;
        }
    }

    public static class Message {
        public String id;
        public long folderId;
        public long date;
        public String subject = "";
        public Address from = new Address("", "");
        public final List<Address> to = new ArrayList<>();
        public final List<Address> cc = new ArrayList<>();
        public final List<Address> bcc = new ArrayList<>();
        public String html = "";
        public String text = "";
        /** The AMP part of a mail that has one (null otherwise). */
        public String amp;
        public boolean unread;
        public boolean flagged;
        public boolean replied;
        public boolean forwarded;
        public boolean newsletter;
        /** The payments meta array (JSON) of a receipt, fine or bill, which the list sends with the mail (null for none). */
        public String meta;
        /** The category of a delivered mail ("social", "discounts" or "newsletters"), null for none. */
        public String category;
        /** The time (seconds) the mail is snoozed until for a reminder, 0 for none. */
        public long snoozeDate;
        public int priority = 3;
        public String threadId;
        public final List<Attachment> attachments = new ArrayList<>();

        /**
         * The text the list shows: the plain text, else the html without its tags.
         */
        public String getSnippet() {
            String source = text != null && !text.trim().isEmpty() ? text
                    : (html == null ? "" : html.replaceAll("(?s)<(style|script)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " "));
            return source.replaceAll("\\s+", " ").trim();
        }

        Message copy(String newId, long folder) {
            Message copy = new Message();
            copy.id = newId;
            copy.folderId = folder;
            copy.date = date;
            copy.subject = subject;
            copy.from = from;
            copy.to.addAll(to);
            copy.cc.addAll(cc);
            copy.bcc.addAll(bcc);
            copy.html = html;
            copy.text = text;
            copy.amp = amp;
            copy.unread = unread;
            copy.flagged = flagged;
            copy.replied = replied;
            copy.forwarded = forwarded;
            copy.newsletter = newsletter;
            copy.meta = meta;
            copy.category = category;
            copy.snoozeDate = snoozeDate;
            copy.priority = priority;
            copy.threadId = threadId;
            for (Attachment attachment : attachments) {
                copy.attachments.add(newId == null || attachment.partId == null
                        ? new Attachment(attachment.name, attachment.contentType, attachment.data) : attachment);
            }
            return copy;
        }
    }

    /**
     * A file of a mail. Each copy stored gets an id of its own, which is its part id and its
     * file id (the id the send request names it by).
     */
    public static class Attachment {
        private static long nextPartId = 1;

        public final String partId;
        public final String name;
        public final String contentType;
        public final byte[] data;
        /** The content id a body's "cid:" link names an inline part by (null for a file attached). */
        public String cid;

        public Attachment(String name, String contentType, byte[] data) {
            synchronized (Attachment.class) {
                this.partId = "p" + nextPartId++;
            }
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /**
     * A bonus card: the partner's discount, its descriptions, the promo code and the days it holds
     * ("yyyy-MM-dd").
     */
    public static class Bonus {
        public long id;
        public final String partner;
        public final String discount;
        public final String shortDescription;
        public final String longDescription;
        public final String code;
        public final String dateFrom;
        public final String dateTo;

        public Bonus(String partner, String discount, String shortDescription, String longDescription, String code,
                     String dateFrom, String dateTo) {
            this.partner = partner;
            this.discount = discount;
            this.shortDescription = shortDescription;
            this.longDescription = longDescription;
            this.code = code;
            this.dateFrom = dateFrom;
            this.dateTo = dateTo;
        }
    }

    public static class Address {
        public final String name;
        public final String email;

        public Address(String name, String email) {
            this.name = name == null ? "" : name.trim();
            this.email = email == null ? "" : email.trim();
        }

        /**
         * Reads "Name <mail>", "\"Name\" <mail>" or a bare "mail".
         */
        public static Address parse(String value) {
            String text = value == null ? "" : value.trim();
            int open = text.lastIndexOf('<');
            int close = text.lastIndexOf('>');
            if (open >= 0 && close > open) {
                String name = text.substring(0, open).trim();
                if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                    name = name.substring(1, name.length() - 1).replace("\\\"", "\"");
                }
                return new Address(name, text.substring(open + 1, close));
            }
            return new Address("", text);
        }

        /**
         * Splits an address list at the commas and semicolons outside quotes and angle brackets.
         */
        public static List<String> split(String list) {
            List<String> result = new ArrayList<>();
            if (list == null) {
                return result;
            }
            StringBuilder current = new StringBuilder();
            boolean quoted = false;
            boolean bracket = false;
            for (char c : list.toCharArray()) {
                if (c == '"') {
                    quoted = !quoted;
                } else if (c == '<') {
                    bracket = true;
                } else if (c == '>') {
                    bracket = false;
                }
                if ((c == ',' || c == ';') && !quoted && !bracket) {
                    addTrimmed(result, current);
                    current.setLength(0);
                } else {
                    current.append(c);
                }
            }
            addTrimmed(result, current);
            return result;
        }

        private static void addTrimmed(List<String> result, CharSequence item) {
            String text = item.toString().trim();
            if (!text.isEmpty()) {
                result.add(text);
            }
        }

        public static String format(List<Address> addresses) {
            StringBuilder result = new StringBuilder();
            for (Address address : addresses) {
                if (result.length() > 0) {
                    result.append(", ");
                }
                result.append(address);
            }
            return result.toString();
        }

        @Override
        public String toString() {
            return name.isEmpty() ? email : "\"" + name.replace("\"", "\\\"") + "\" <" + email + ">";
        }
    }

    public static class Filter {
        public final String id;
        public boolean enabled = true;
        public long folder;
        public boolean read;
        public List<String> froms = new ArrayList<>();

        Filter(String id) {
            this.id = id;
        }

        boolean matches(Message message) {
            String sender = message.from.email.toLowerCase(Locale.ROOT);
            for (String from : froms) {
                String value = from.toLowerCase(Locale.ROOT).trim();
                if (!value.isEmpty() && (sender.equals(value) || sender.endsWith("@" + value) || sender.contains(value))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A hint (or a setting kept as one, as the threads) of the account: its state and how often it
     * was shown and closed.
     */
    public static class Helper {
        public final int type;
        public boolean state;
        public long time;
        public int showCount;
        public int closeCount;

        Helper(int type) {
            this.type = type;
        }
    }

    public static class Contact {
        public final String email;
        public String name;
        public String lastName = "";
        public String nick = "";
        public final List<String> phones = new ArrayList<>();

        public Contact(String email, String name) {
            this.email = email;
            this.name = name == null ? "" : name;
        }
    }

    public static class Session {
        public final Account account;
        public final String cookie;
        public final String refreshToken;
        public final String abjsHash;
        public String accessToken;
        final Set<Long> openFolders = new HashSet<>();

        Session(Account account, String cookie, String accessToken, String refreshToken) {
            this.account = account;
            this.cookie = cookie;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.abjsHash = Integer.toHexString(cookie.hashCode());
        }
    }

    /**
     * What a send request asks for.
     */
    public static class SendRequest {
        public String from;
        public String to;
        public String cc;
        public String bcc;
        public String subject;
        public String html;
        public String text;
        public int priority = 3;
        public long sendDate;
        public String reply;
        public String forward;
        public String draft;
        public String redirect;
        public final List<String> fileIds = new ArrayList<>();
        public final List<String> removedParts = new ArrayList<>();
        /** The cloud bundle whose files the mail carries. */
        public String bundle;
    }

    public static class SendResult {
        public final String messageId;
        public final String errorField;
        public final String errorValue;

        private SendResult(String messageId, String errorField, String errorValue) {
            this.messageId = messageId;
            this.errorField = errorField;
            this.errorValue = errorValue;
        }

        static SendResult ok(String id) {
            return new SendResult(id, null, null);
        }

        static SendResult invalid(String field, String value) {
            return new SendResult(null, field, value);
        }

        public boolean isOk() {
            return errorField == null;
        }
    }

    /**
     * The search fields of the client (MailboxSearch): text anywhere, sender, recipient, subject,
     * flagged / unread / with attachments, folder and a date range (both days included).
     */
    public static class SearchQuery {
        public String text;
        public String from;
        public String to;
        public String subject;
        public Boolean flagged;
        public Boolean unread;
        public boolean withAttachments;
        public Long folder;
        public long beginDate;
        public long endDate;

        boolean matches(Message message) {
            if (folder != null && message.folderId != folder) {
                return false;
            }
            if (text != null && !contains(message.subject + "\n" + message.text + "\n" + message.getSnippet() + "\n"
                    + message.from + "\n" + Address.format(message.to) + "\n" + Address.format(message.cc), text)) {
                return false;
            }
            if (from != null && !contains(message.from.toString(), from)) {
                return false;
            }
            if (to != null && !contains(Address.format(message.to) + "\n" + Address.format(message.cc), to)) {
                return false;
            }
            if (subject != null && !contains(message.subject, subject)) {
                return false;
            }
            if (flagged != null && message.flagged != flagged) {
                return false;
            }
            if (unread != null && message.unread != unread) {
                return false;
            }
            if (withAttachments && message.attachments.isEmpty()) {
                return false;
            }
            return (beginDate <= 0 || message.date >= beginDate) && (endDate <= 0 || message.date < endDate);
        }

        private static boolean contains(String where, String what) {
            return where != null && where.toLowerCase(Locale.ROOT).contains(what.toLowerCase(Locale.ROOT));
        }
    }

    private static class Scheduled {
        final Account sender;
        final Message message;
        final Message original;

        Scheduled(Account sender, Message message, Message original) {
            this.sender = sender;
            this.message = message;
            this.original = original;
        }
    }
}

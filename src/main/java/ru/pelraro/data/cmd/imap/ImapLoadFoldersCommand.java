/*
 * Reads the account's IMAP folder tree into a flat list of MailBoxFolder entries and reports,
 * through analytics, any expected well-known folder it could not identify. executeOnStore first
 * reserves ids, then walks the tree depth-first from the store's default folder. Each folder is
 * added before its children, so a parent always comes earlier in the list than its subfolders. A
 * folder's id comes from the INBOX name, then the provider's mapping, then IMAP special-use
 * attributes, and otherwise from the shared idMapper. When the command finishes,
 * FolderListEvaluator checks the result for the fixed ids and logs an event if any are missing.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.text.TextUtils;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.Folder;
import javax.mail.MessagingException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ImapLoadFoldersCommand")
class ImapLoadFoldersCommand extends ImapCommand {

    private static final Log log = Log.getLog(ImapLoadFoldersCommand.class);

    private final Context context;
    private final ProviderInfo providerInfo;
    /**
     * The mapper belongs to this command instance, so ids reserved and allocated here apply only
     * to one folder listing.
     */
    private final HashcodeToIdMapper idMapper = new HashcodeToIdMapper();
    private final RequestStrategy requestStrategy;

    /**
     * SKIP_COUNTERS makes createFolder leave the message and unread counts unset, which saves one
     * count query per folder.
     */
    public enum RequestStrategy {
        DEFAULT, SKIP_COUNTERS
    }

    public ImapLoadFoldersCommand(Context context, ProviderInfo providerInfo, String email, IMAPStore store) {
        this(context, providerInfo, email, store, RequestStrategy.DEFAULT);
    }

    public ImapLoadFoldersCommand(Context context, ProviderInfo providerInfo, String email, IMAPStore store, RequestStrategy requestStrategy) {
        super(email, store);
        this.context = context;
        this.providerInfo = providerInfo;
        this.requestStrategy = requestStrategy;
    }

    @Override
    protected List<MailBoxFolder> executeOnStore(IMAPStore store) throws MessagingException, CancelledException {
        // Reservation runs before the traversal makes any allocateId call. The reserved values
        // include every id that resolveFolderId and folderIdFromAttributes assign to known
        // folders.
        registerKnownFolderIds();

        List<MailBoxFolder> folders = new ArrayList<MailBoxFolder>();
        // The parent is null here, so top-level folders are not marked as subfolders and get no
        // parent id.
        collectFolders(folders, providerInfo, (IMAPFolder) store.getDefaultFolder(), null);
        return folders;
    }

    private void registerKnownFolderIds() {
        idMapper.reserveIds(
                500009L,
                500002L,
                0L,
                500000L,
                500001L,
                950L
        );
    }

    /**
     * Lists the direct children of folder and appends each to folders, recursing into a child
     * before moving to its next sibling. Cancellation is checked once per level and again for each
     * child.
     */
    private void collectFolders(List<MailBoxFolder> folders, ProviderInfo providerInfo, @NotNull IMAPFolder folder, @Nullable MailBoxFolder parent) throws MessagingException, CancelledException {
        checkCancelled();
        for (Folder f : folder.list()) {
            IMAPFolder imapFolder = (IMAPFolder) f;
            checkCancelled();

            try {
                final MailBoxFolder mailboxFolder = createFolder(providerInfo, imapFolder);
                // The index is the folder's position in the flat list: for example, the third
                // folder added gets index 2.
                mailboxFolder.setIndex(folders.size());
                folders.add(mailboxFolder);
                // Recursion happens before the parent fields are set. Children read only this
                // folder's id, which createFolder has already assigned.
                collectChildFolders(folders, providerInfo, imapFolder, mailboxFolder);
                if (parent != null) {
                    mailboxFolder.setSubFolder(true);
                    mailboxFolder.setParentId(parent.getId());
                }
            } catch (MessagingException e) {
                log.w("Cannot read folder '" + imapFolder.getFullName() + "'. Skipping.");
            }
        }
    }

    /**
     * Looks for the \HasNoChildren attribute from the server's LIST reply. It returns false when
     * the attribute is absent, including when the folder has no attributes at all.
     */
    private boolean hasNoChildren(@NotNull IMAPFolder folder) throws MessagingException {
        for (String attribute : folder.getAttributes()) {
            if ("\\HasNoChildren".equals(attribute)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the entry from server data: name, full name (falling back to the short name when
     * empty), account, resolved id, access type 0 and, unless SKIP_COUNTERS is set, the counts.
     */
    private MailBoxFolder createFolder(ProviderInfo providerInfo, IMAPFolder imapFolder) throws MessagingException {
        final MailBoxFolder folder = new MailBoxFolder();
        folder.setName(imapFolder.getName());
        String fullName = imapFolder.getFullName();
        if (TextUtils.isEmpty(fullName)) {
            fullName = folder.getName();
        }
        folder.setFullName(fullName);
        // The command's params are the email string passed to the constructor.
        folder.setAccountName((String) getParams());
        folder.setId(resolveFolderId(providerInfo, imapFolder));
        folder.setAccessType(0);
        if (requestStrategy != RequestStrategy.SKIP_COUNTERS) {
            int folderType = imapFolder.getType();
            // A folder that cannot hold messages gets zero counts instead of a count query.
            if ((folderType & Folder.HOLDS_MESSAGES) != 0) {
                folder.setMessagesCount(imapFolder.getMessageCount());
                folder.setUnreadMessagesCount(imapFolder.getUnreadMessageCount());
            } else {
                folder.setMessagesCount(0);
                folder.setUnreadMessagesCount(0);
            }
        }
        return folder;
    }

    /**
     * Descends only when the folder can hold subfolders and the server has not flagged it
     * \HasNoChildren, which avoids a LIST request for leaf folders.
     */
    private void collectChildFolders(List<MailBoxFolder> folders, ProviderInfo providerInfo, IMAPFolder folder, MailBoxFolder mailboxFolder) throws MessagingException, CancelledException {
        int folderType = folder.getType();
        if ((folderType & Folder.HOLDS_FOLDERS) != 0 && !hasNoChildren(folder)) {
            collectFolders(folders, providerInfo, folder, mailboxFolder);
        }
    }

    /**
     * Tries each source in turn, using -1 to mean "not found yet". For example, a folder named
     * "inbox" in any letter case returns 0 at once. A folder unknown to the provider with the
     * \Junk attribute gets 950. A folder with neither gets an id from the idMapper, keyed by its
     * short name.
     */
    private long resolveFolderId(ProviderInfo providerInfo, IMAPFolder folder) throws MessagingException {
        if ("INBOX".equalsIgnoreCase(folder.getName())) {
            return 0L;
        }
        long id = -1;
        if (providerInfo != null) {
            id = providerInfo.getFolderId(folder.getFullName());
        }
        if (id == -1) {
            id = folderIdFromAttributes(folder);
        }
        if (id == -1) {
            id = idMapper.allocateId(folder.getName());
        }
        return id;
    }

    /**
     * Returns the id for the first attribute that matches a listed special-use flag, or -1 if none
     * matches.
     */
    private long folderIdFromAttributes(IMAPFolder folder) throws MessagingException {
        for (String attribute : folder.getAttributes()) {
            switch (attribute) {
                case "\\Inbox":
                    return 0L;
                case "\\Sent":
                    return 500000L;
                case "\\Drafts":
                    return 500001L;
                case "\\Trash":
                    return 500002L;
                case "\\Spam":
                case "\\Junk":
                    return 950L;
            }
        }
        return -1;
    }

    public String getDomain() {
        return ((String) getParams()).split("@")[1];
    }

    public Context getContext() {
        return context;
    }

    @Override
    @Analytics
    protected void onExecutionComplete() {
        // Builds the event parameters and logs them only when some expected folder is missing, and
        // never with a DummyContext.
        super.onExecutionComplete();
        Context context = getContext();
        Map<String, String> stringStringMap = new LinkedHashMap<String, String>();
        stringStringMap.put("domain", String.valueOf(getDomain()));
        final FolderListEvaluator evaluator = new FolderListEvaluator();
        // format must run before isAllPresent, because format is what sets the evaluator's
        // hasMissingFolders state.
        stringStringMap.put("folder", String.valueOf(evaluator.format((CommandStatus<? extends List<MailBoxFolder>>) getResult())));
        boolean allFoldersFound = evaluator.isAllPresent();
        // A result that is not OK leaves hasMissingFolders false, so failed commands log nothing.
        if (context instanceof DummyContext
                || allFoldersFound) {
            return;
        }
        AnalyticsLogger.getEventLogger(context).logEvent("IMAPmatchingError_Error", stringStringMap);
    }

    /**
     * Stateful evaluator: each format call overwrites the flag that isAllPresent reads, so one
     * instance answers for the last status formatted.
     */
    public static class FolderListEvaluator implements LogEvaluator<CommandStatus<? extends List<MailBoxFolder>>> {

        private boolean hasMissingFolders;

        @Override
        public String format(CommandStatus<? extends List<MailBoxFolder>> status) {
            if (status instanceof CommandStatus.OK) {
                Set<Long> ids = findMissingIds(status.getData());
                hasMissingFolders = !ids.isEmpty();
                return TextUtils.join(",", ids);
            } else {
                hasMissingFolders = false;
                return null;
            }
        }

        /**
         * Removes every loaded folder's id from the fixed set and returns what is left, in the
         * listed order. For example, loaded ids 0, 500000 and 77 leave 950, 500001 and 500002,
         * which format joins as "950,500001,500002".
         */
        private Set<Long> findMissingIds(List<MailBoxFolder> folders) {
            Set<Long> ids = new LinkedHashSet<>(Arrays.asList(
                    0L,
                    950L,
                    500000L,
                    500001L,
                    500002L
            ));
            for (MailBoxFolder folder : folders) {
                ids.remove(folder.getId());
            }
            return ids;
        }

        public boolean isAllPresent() {
            return !hasMissingFolders;
        }
    }
}

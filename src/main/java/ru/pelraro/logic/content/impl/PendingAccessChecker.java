/*
 * Extends the mailbox access checks with steps that can each be switched off. verifyAccess runs
 * them in a fixed order: data manager, permissions, PIN, mailbox auth, then folders. Folder ids
 * are merged from included and extra ids minus excluded ones. They are resolved through a
 * FolderResolver, and the result is cached until the id sets change. Extra folder ids last for one
 * verifyAccess only, because they are cleared afterwards even when a check throws. The configuring
 * methods return this so calls can be chained.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.Permission;

public class PendingAccessChecker extends MailboxAccessChecker {
    /**
     * Included ids persist across verifications; extra ids below are cleared after each
     * verifyAccess.
     */
    private Set<Long> folderIds = new HashSet<>();
    private Set<Long> extraFolderIds = new HashSet<>();
    private Set<Long> excludedFolderIds = new HashSet<>();
    private List<MailBoxFolder> folders = new ArrayList<>();
    private List<Permission> permissions = new ArrayList<>();
    /**
     * Starts true so the first folder check resolves folders.
     */
    private boolean foldersChanged = true;
    /**
     * All checks start enabled; only setMailboxContext turns one back on after a disable call.
     */
    private boolean checkMailboxAccess = true;
    private boolean checkAccessRights = true;
    private boolean checkFolders = true;
    private boolean checkResolver = true;
    private final FolderResolver folderResolver;

    public PendingAccessChecker(Context context, MailboxContext mailboxContext, DataManager dataManager, FolderResolver folderResolver) {
        super(context, mailboxContext, dataManager);
        this.folderResolver = folderResolver;
    }

    void disableMailboxCheck() {
        checkMailboxAccess = false;
    }

    void disableAccessRightsCheck() {
        checkAccessRights = false;
    }

    public void disableFolderCheck() {
        checkFolders = false;
    }

    void disableResolverCheck() {
        checkResolver = false;
    }

    @Override
    protected void setMailboxContext(MailboxContext secondaryContext) {
        super.setMailboxContext(secondaryContext);
        // A new mailbox context re-enables the mailbox auth check even if it was disabled, so the
        // changed context is authenticated.
        checkMailboxAccess = true;
    }

    public PendingAccessChecker includeFolders(long... folderIds) {
        for (long folderId : folderIds) {
            this.folderIds.add(folderId);
        }
        // Marks the cache stale even when every id was already present.
        foldersChanged = true;
        return this;
    }

    public PendingAccessChecker addExtraFolders(long... extraFolderIds) {
        for (long extraFolderId : extraFolderIds) {
            this.extraFolderIds.add(extraFolderId);
        }
        foldersChanged = true;
        return this;
    }

    public PendingAccessChecker excludeFolder(long folderId) {
        excludedFolderIds.add(folderId);
        foldersChanged = true;
        return this;
    }

    /**
     * Permissions accumulate, keep duplicates and are never cleared by verifyAccess.
     */
    public PendingAccessChecker addPermission(Permission permission) {
        permissions.add(permission);
        return this;
    }

    public void verifyAccess() throws AccessibilityException {
        try {
            runChecks();
        } finally {
            // In finally, so extra folders are dropped whether the checks pass or throw.
            clearExtraFolderIds();
        }
    }

    private void runChecks() throws AccessibilityException {
        if (checkResolver) {
            checkDataManager();
        }
        if (permissions != null) {
            checkPermissions(permissions);
        }

        if (checkAccessRights) {
            checkPin();
        }
        if (checkMailboxAccess) {
            super.checkAuth();
        }
        if (checkFolders) {
            resolveFolders();
        }
    }

    private void resolveFolders() throws AccessibilityException {
        // Resolved folders are reused until includeFolders, addExtraFolders, excludeFolder or the
        // clearing of extra folders marks them changed.
        if (foldersChanged) {
            folders.clear();
            if (hasFolderIds()) {

                Set<Long> allIds = new HashSet<>();
                allIds.clear();
                allIds.addAll(folderIds);
                allIds.addAll(extraFolderIds);
                // Exclusion wins: an id both included and excluded is never resolved.
                allIds.removeAll(excludedFolderIds);

                for (long folderId : allIds) {
                    MailBoxFolder folder = folderResolver.resolveFolder(folderId);
                    // Folders the resolver cannot find are skipped and so go unchecked.
                    if (folder != null) {
                        folders.add(folder);
                    }
                }
            }
            // Reached only if no resolve threw; otherwise foldersChanged stays true and the next
            // call resolves again.
            foldersChanged = false;
        }

        // Cached folders are still checked on every call.
        for (MailBoxFolder folder : folders) {
            super.checkFolders(folder);
        }
    }

    private boolean hasFolderIds() {
        return !folderIds.isEmpty() || !extraFolderIds.isEmpty();
    }

    private void clearExtraFolderIds() {
        // Only marks a change when extras existed. For example, includeFolders(1) then
        // addExtraFolders(2) resolves {1, 2} on the first verify and only {1} on the next.
        if (!extraFolderIds.isEmpty()) {
            foldersChanged = true;
        }
        extraFolderIds.clear();
    }

    public interface FolderResolver {
        MailBoxFolder resolveFolder(long folderId) throws FolderResolveException;
    }
}

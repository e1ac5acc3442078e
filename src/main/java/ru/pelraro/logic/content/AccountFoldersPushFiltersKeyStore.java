/*
 * Builds four storage-key strings for one login's push-filter folder sets. They are a base key
 * plus three variants with the suffixes _reserved, _with_notifications and
 * _with_notifications_reserved, all built once in the constructor. For login "user", the reserved
 * key is push_filtration_folder_set_user_reserved.
 */
package ru.pelraro.logic.content;

public class AccountFoldersPushFiltersKeyStore {
    private final String foldersKey;
    private final String reservedFoldersKey;
    private final String foldersWithNotificationsKey;
    private final String reservedFoldersWithNotificationsKey;

    public AccountFoldersPushFiltersKeyStore(String login) {
        this.foldersKey = "push_filtration_folder_set_" + login;
        this.reservedFoldersKey = "push_filtration_folder_set_" + login + "_reserved";
        this.foldersWithNotificationsKey = "push_filtration_folder_set_" + login + "_with_notifications";
        this.reservedFoldersWithNotificationsKey =
                "push_filtration_folder_set_" + login + "_with_notifications_reserved";
    }

    public String getFoldersWithNotificationsKey() {
        return foldersWithNotificationsKey;
    }

    public String getReservedFoldersWithNotificationsKey() {
        return reservedFoldersWithNotificationsKey;
    }

    public String getFoldersKey() {
        return foldersKey;
    }

    public String getReservedFoldersKey() {
        return reservedFoldersKey;
    }
}

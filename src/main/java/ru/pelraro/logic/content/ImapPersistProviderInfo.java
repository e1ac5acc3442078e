/*
 * Gathers what is known about one mail provider: an optional account name, lists of server
 * entries, folder names and domain matches, and two flags set once at construction. Callers build
 * it up through the add methods. The getters return the internal lists themselves, so changes made
 * through them show up in this object. hasImapServer and hasSmtpServer scan the server entries for
 * a protocol string. equals and hashCode cover every field, and the lists are compared in
 * insertion order.
 */
package ru.pelraro.logic.content;

import java.util.ArrayList;
import java.util.Collection;

public class ImapPersistProviderInfo {
    /**
     * This is the only field settable after construction. It may stay null, and equals and
     * hashCode handle that case.
     */
    private String accountName;
    /**
     * These are ArrayLists, so duplicates are kept and insertion order affects equals and
     * hashCode.
     */
    private final Collection<ImapServerInfo> serverInfos = new ArrayList<ImapServerInfo>();

    private final Collection<ImapFolderName> folderNames = new ArrayList<ImapFolderName>();

    private final Collection<ImapDomainMatchInfo> domainMatches = new ArrayList<ImapDomainMatchInfo>();

    private final boolean autoDiscover;

    private final boolean secure;

    public ImapPersistProviderInfo(boolean autoDiscover, boolean secure) {
        this.autoDiscover = autoDiscover;
        this.secure = secure;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Nothing checks for nulls or duplicates here. Adding the same entry twice stores it twice,
     * which makes this object unequal to one that holds it once.
     */
    public void addServerInfo(ImapServerInfo info) {
        serverInfos.add(info);
    }

    public void addFolderName(ImapFolderName folderName) {
        folderNames.add(folderName);
    }

    public void addDomainMatch(ImapDomainMatchInfo domainMatch) {
        domainMatches.add(domainMatch);
    }

    /**
     * Returns the internal collection, not a copy.
     */
    public Collection<ImapServerInfo> getServerInfos() {
        return serverInfos;
    }

    public Collection<ImapFolderName> getFolderNames() {
        return folderNames;
    }

    public Collection<ImapDomainMatchInfo> getDomainMatches() {
        return domainMatches;
    }

    public boolean isAutoDiscover() {
        return autoDiscover;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean hasImapServer() {
        for (ImapServerInfo info : serverInfos) {
            // The match is exact and case-sensitive, so "IMAP" does not count, and entries with a
            // null protocol are skipped.
            if (info.getProtocol() != null && info.getProtocol().equals("imap")) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSmtpServer() {
        for (ImapServerInfo info : serverInfos) {
            // Uses the same exact lowercase match as hasImapServer, here on "smtp".
            if (info.getProtocol() != null && info.getProtocol().equals("smtp")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImapPersistProviderInfo that = (ImapPersistProviderInfo) o;
        if (accountName != null ? !accountName.equals(that.accountName) : that.accountName != null) return false;
        if (autoDiscover != that.autoDiscover) return false;
        if (secure != that.secure) return false;
        // ArrayList.equals compares element by element in order. Two objects holding the same
        // entries added in a different order are therefore unequal.
        if (!serverInfos.equals(that.serverInfos)) return false;
        if (!folderNames.equals(that.folderNames)) return false;
        if (!domainMatches.equals(that.domainMatches)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = accountName != null ? accountName.hashCode() : 0;
        result = 31 * result + (autoDiscover ? 1 : 0);
        result = 31 * result + (secure ? 1 : 0);
        result = 31 * result + serverInfos.hashCode();
        result = 31 * result + folderNames.hashCode();
        result = 31 * result + domainMatches.hashCode();
        return result;
    }
}

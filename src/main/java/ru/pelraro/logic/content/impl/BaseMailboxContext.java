/*
 * Keeps the per-mailbox state that commands read: the profile, a transport created from the
 * profile's transport type, a map of folder logins and the current folder id. setProfile swaps the
 * profile, rebuilds the transport and clears state derived from the old profile. createFromAccount
 * rebuilds a context from the type and transport values stored on an Android account. copy gives a
 * second context that shares the same login map.
 */
package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.transport.Transport;
import ru.pelraro.logic.content.FolderLogin;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Per-mailbox state: profile, transport, per-folder logins and the folder id that getFolderId
 * returns.
 */
@LogConfig(logTag = "BaseMailboxContext", logLevel = Level.I)
public class BaseMailboxContext implements MailboxContext {
    private static final Log log = Log.getLog(BaseMailboxContext.class);

    private MailboxProfile profile;
    private long folderId;
    /**
     * Keyed by folder id; isLoggedIn is true as soon as any folder has an entry.
     */
    private final Map<Long, FolderLogin> folderLogins;
    private Transport transport;

    public BaseMailboxContext(MailboxProfile profile) {
        this.profile = profile;
        // A new context starts at folder id -1; createFromAccount and resetState both set it to 0.
        this.folderId = -1;
        this.folderLogins = new HashMap<>();
        updateTransport();
    }

    private BaseMailboxContext(BaseMailboxContext another) {
        this.profile = another.profile;
        // The copy shares this map instead of copying it, so folder logins added or cleared
        // through either context are visible through both.
        this.folderLogins = another.folderLogins;
        this.folderId = another.folderId;
        this.transport = another.transport;
    }

    @Override
    public Transport getTransport() {
        return transport;
    }

    @NonNull
    @Override
    public MailboxProfile getProfile() {
        return profile;
    }

    @Override
    public long getFolderId() {
        return folderId;
    }

    @Nullable
    @Override
    public FolderLogin getFolderLogin(long folderId) {
        return folderLogins.get(folderId);
    }

    @Override
    public void setFolderLogin(long folderId, String login) {
        final FolderLogin folderLogin = new FolderLogin(folderId, login);
        folderLogins.put(folderId, folderLogin);
    }

    @Override
    public <P> boolean hasFeature(MailFeature<P> feature, P... params) {
        // Every requirement must be available for the feature to count; a feature with no
        // requirements is reported as present.
        for (MailFeature.FeatureRequirement<P> requirement: feature.getRequirements()) {
            if (!requirement.isAvailable(this, params)) {
                return false;
            }
        }
        return true;
    }

    void setProfile(@NonNull MailboxProfile mailboxProfile) {
        this.profile = mailboxProfile;
        // The transport is rebuilt from the new profile before resetState clears logins and sets
        // the folder id to 0, so nothing from the old profile's session is kept.
        updateTransport();
        resetState();
    }

    private void updateTransport() {
        if (profile != null) {
            transport = profile.getTransportType().createTransport();
        } else {
            // With no profile, an HTTP transport is used so getTransport still returns a
            // transport.
            transport = MailboxProfile.TransportType.HTTP.createTransport();
        }
    }

    void resetState() {
        folderLogins.clear();
        folderId = 0;
    }



    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    @Override
    public void reset() {
        log.d("clearFolderLogins()...");
        // Unlike resetState, this clears only the folder logins and leaves the folder id as it
        // was.
        folderLogins.clear();
    }

    @Override
    public void clearFolderLogin(long folderId) {
        log.d("clearFolderLogin(folderId = " + folderId + ")...");
            folderLogins.remove(folderId);
    }

    @Override
    public boolean isLoggedIn() {
        return folderLogins.size() > 0;
    }

    public static boolean isValidLogin(Context context, String login) {
        // A login is valid when it is non-empty and MailboxProfile does not report it as
        // unauthorized in the account manager.
        return !(TextUtils.isEmpty(login) || MailboxProfile.isUnauthorized(login, Authenticator.getAccountManagerWrapper(context)));
    }

    public static BaseMailboxContext createFromAccount(Account account, Context context) {
        final MailboxProfile profile  = new MailboxProfile(account.name, null);
        final AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(context);
        final String type = accountManager.peekAuthToken(account, "type");
        // An empty stored type falls back to the default; a non-empty name that matches no enum
        // constant makes valueOf throw IllegalArgumentException.
        profile.setType(TextUtils.isEmpty(type) ? Authenticator.Type.getDefaultType()
                : Authenticator.Type.valueOf(type));
        final String transportType = accountManager.peekAuthToken(account, "transport_type");
        // switchTransport returns the profile the context is built from, with the stored transport
        // type or the default one.
        final MailboxProfile newProfile = profile.switchTransport(TextUtils.isEmpty(transportType) ? 
                MailboxProfile.DEFAULT_TRANSPORT_TYPE
                : MailboxProfile.TransportType.valueOf(transportType));
        final BaseMailboxContext mailContext = new BaseMailboxContext(newProfile);
        mailContext.setFolderId(0);
        return mailContext;
    }

    public BaseMailboxContext copy() {
        return new BaseMailboxContext(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseMailboxContext that = (BaseMailboxContext) o;

        // Equality covers folder id, profile and transport but not the folder-login map, so two
        // contexts can be equal while holding different logins.
        if (folderId != that.folderId) return false;
        if (profile != null ? !profile.equals(that.profile) : that.profile != null) return false;
        return transport != null ? transport.equals(that.transport) : that.transport == null;

    }

    @Override
    public int hashCode() {
        int result = profile != null ? profile.hashCode() : 0;
        // Folds the 64-bit folder id into an int by XOR-ing its high and low halves.
        result = 31 * result + (int) (folderId ^ (folderId >>> 32));
        result = 31 * result + (transport != null ? transport.hashCode() : 0);
        return result;
    }
}

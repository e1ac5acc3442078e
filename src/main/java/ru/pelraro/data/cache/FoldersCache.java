/*
 * Per-account folder cache over BufferedPerAccountCache, telling the base class which account, own
 * id and generated id each folder has and sending notifications for the folder content URI. Items
 * arrive typed as Comparable and are cast to MailBoxFolder, so any other type raises
 * ClassCastException. Changes notify the URI of the current profile's login, while clear
 * invalidates the general folder URI.
 */
package ru.pelraro.data.cache;

import android.net.Uri;

import androidx.annotation.NonNull;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.dao.UriMapper;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailboxContext;

public class FoldersCache extends BufferedPerAccountCache {
    @Override
    protected String getAccountLogin(@NonNull Comparable item) {
        return getAccountKey((MailBoxFolder) item);
    }

    @Override
    protected Object getOwnId(@NonNull Comparable item) {
        return getIdKey((MailBoxFolder) item);
    }

    @Override
    protected Object getId(@NonNull Comparable item){
        return getGeneratedKey((MailBoxFolder) item);
    }

    public FoldersCache(MailboxContext mailboxContext, ResourceObservable resourceObservable) {
        super(mailboxContext, resourceObservable);
    }

    @Override
    public void clear() {
        super.clear();
        notifyInvalidatedBuilder(new UriBuilder() {
            @Override
            public Uri build() {
                return UriMapper.getFolderContentUri();
            }
        });
    }

    @Override
    protected void notifyChanged() {
        notifyChangedBuilder(new UriBuilder() {
            @Override
            public Uri build() {
                // Reads the current profile when the builder runs; it assumes a profile is
                // present.
                return UriMapper.getFolderContentUri(getMailboxContext().getProfile().getLogin());
            }
        });
    }

    protected String getAccountKey(@NonNull MailBoxFolder folder) {
        return folder.getAccountName();
    }

    protected Long getIdKey(@NonNull MailBoxFolder folder) {
        return folder.getId();
    }

    protected Integer getGeneratedKey(@NonNull MailBoxFolder folder) {
        return folder.getGeneratedId();
    }

    /**
     * Reports whether a folder with id 500009L is cached for the given login.
     */
    public boolean isLoaded(String login) {
        return hasItem(login, (Object) Long.valueOf(500009L));
    }
}

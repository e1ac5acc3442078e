/*
 * Per-mailbox state contract covering the transport, the account profile, the current folder id,
 * per-folder logins keyed by folder id, feature checks, login status and a reset.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.transport.Transport;

public interface MailboxContext {
    Transport getTransport();

    FolderLogin getFolderLogin(long folderId);

    void setFolderLogin(long folderId, String login);

    <P> boolean hasFeature(MailFeature<P> mailFeature, P... params);

    MailboxProfile getProfile();

    void clearFolderLogin(long folderId);

    long getFolderId();

    boolean isLoggedIn();

    void reset();
}

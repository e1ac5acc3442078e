/*
 * Plugs credential resolving into the authorized-command machinery. The constructor builds a
 * ResolveCredentialsCommandGroup from the login and delegate, then hands it, with the login and
 * folder state, to AuthorizedCommandImpl.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.FolderState;

/**
 * Resolves the IMAP credentials of the login as an authorized command, so a NO_AUTH status from
 * the resolving runs the usual authorization handling. The resolving group is the main command,
 * so the group ends with its status: OK with the ImapCredentials, or the failure.
 */
public class ResolveCredentialsAuthorizedCommandGroup extends AuthorizedCommandImpl<Object> {

    public ResolveCredentialsAuthorizedCommandGroup(Context context, MailboxContext mailboxContext, CredentialsResolveDelegate delegate, String login, FolderState folderState) {
        super(context, new ResolveCredentialsCommandGroup(login, delegate), login, folderState);
    }

    @Override
    protected boolean isWrapper() {
        return true;
    }
}

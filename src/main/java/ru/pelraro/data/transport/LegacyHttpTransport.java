/*
 * Builds the older-API command for each operation it overrides, mostly by pairing the login and
 * folder state from MailboxContextUtil with per-command values. Each method only constructs a
 * command object; running it and reading its result happen wherever the command is executed. The
 * composite uses this class through DEFAULT, through OAUTH when the authenticator is inactive, and
 * for the operations it fixes to the legacy side.
 */
package ru.pelraro.data.transport;

import android.content.Context;

import ru.pelraro.data.cmd.server.CleanFolder;
import ru.pelraro.data.cmd.server.DirectoriesListLegacyRequest;
import ru.pelraro.data.cmd.server.FolderLoginCommandLegacyImpl;
import ru.pelraro.data.cmd.server.FoldersLogoutLegacyCommand;
import ru.pelraro.data.cmd.server.LegacyGetSuggestionsCommand;
import ru.pelraro.data.cmd.server.LogoutProfileCommand;
import ru.pelraro.data.cmd.server.MoveMessage;
import ru.pelraro.data.cmd.server.MoveMessageCommandGroup;
import ru.pelraro.data.cmd.server.NoSpam;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.SearchMailsRequestCommand;
import ru.pelraro.data.cmd.server.SpamAbuse;
import ru.pelraro.data.cmd.server.UnsupportedRequestCommand;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.GetSearchSuggestionsCmd;
import ru.pelraro.logic.cmd.LegacySearchSuggestionsCmd;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.FolderLogin;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;

public class LegacyHttpTransport extends HttpTransport {
    @Override
    public Command<?, ?> getDirectories(Context context, MailboxContext mailboxContext) {
        // Like the other folder requests here, it receives the login and folder state as separate
        // values rather than the whole mailbox context.
        return new DirectoriesListLegacyRequest(context, new DirectoriesListLegacyRequest.Params(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext)));
    }

    @Override
    public Command<?, ?> searchMessages(Context context, MailboxContext mailboxContext, int limitSize, int offset, int flags,
                                        int folderId, MailboxSearch mailboxSearch) {
        // Requests always use 100 items per page, whatever limitSize is; only the page number
        // comes from the arguments.
        final int requestedLimitsSize = 100;
        // Integer division gives at least 1 for non-negative inputs. For example, limitSize 50
        // with flags 0 gives (50+0+100)/100 = 1, and limitSize 200 with flags 0 gives 300/100 = 3.
        int firstPage = (limitSize + flags + requestedLimitsSize) / requestedLimitsSize;
        SearchMailsRequestCommand.Params params = new SearchMailsRequestCommand.Params(firstPage, requestedLimitsSize, folderId, mailboxSearch, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        return new SearchMailsRequestCommand(context, params);
    }

    @Override
    public Command<?, ?> searchPeople(Context context, MailboxContext mailboxContext) {
        return new LegacySearchSuggestionsCmd(context, mailboxContext);
    }

    @Override
    public GetSearchSuggestionsCmd getSearchSuggestions(Context context, MailboxContext mailboxContext, String query) {
        final LegacyGetSuggestionsCommand command = new LegacyGetSuggestionsCommand(context,
                new LegacyGetSuggestionsCommand.Params(query, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext)));
        return new GetSearchSuggestionsCmd(context, mailboxContext, command);
    }

    @Override
    public Command<?, ?> loadBatchStatus(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        // Batch status is not built here; an UnsupportedRequestCommand is returned instead, so
        // callers still receive a command object.
        return new UnsupportedRequestCommand();
    }

    @Override
    public Command<?, ?> logoutProfile(Context context, MailboxProfile mailboxProfile) {
        return new LogoutProfileCommand(context, mailboxProfile);
    }


    @Override
    public Command<?, ? extends CommandStatus<?>> moveMessages(Context context, MailboxContext mailboxContext, MailBoxFolder target, String[] mailIds) {
        // Only the target folder's id is passed on, not the folder object.
        return new MoveMessageCommandGroup(context, new MoveMessage.Params(mailboxContext, target.getId(), mailIds));
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> markAsSpam(Context context, MailboxContext mailboxContext, String[] mailIds) {
        // Spam marking passes the whole mailbox context with the message ids, unlike the folder
        // requests above.
        return new SpamAbuse(context, new SpamAbuse.Params(mailboxContext, mailIds));
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> markAsNotSpam(Context context, MailboxContext mailboxContext, String[] mailIds) {
        return new NoSpam(context, new NoSpam.Params(mailboxContext, mailIds));
    }

    @Override
    public Command<?, ?> cleanFolder(Context context, MailboxContext mailboxContext, long folderId) {
        return new CleanFolder(context, new CleanFolder.Params(mailboxContext, folderId));
    }

    @Override
    public Command<?, ?> loginFolder(Context context, MailboxContext mailboxContext, FolderLogin target) {
        return new FolderLoginCommandLegacyImpl(context, new FolderLoginCommandLegacyImpl.Params(mailboxContext, target));
    }

    @Override
    public Command<?, ?> logoutFolders(Context context, MailboxContext mailboxContext) {
        // Built from login and folder state, like getDirectories.
        return new FoldersLogoutLegacyCommand(context, new FoldersLogoutLegacyCommand.Params(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext)));
    }
}

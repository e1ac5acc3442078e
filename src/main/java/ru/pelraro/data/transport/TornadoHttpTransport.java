/*
 * Builds the newer-API command for each operation it overrides; the composite picks this class
 * through its strategies or the meta-thread setting. Most commands here take the whole mailbox
 * context in their parameters. loadBatchStatus, loadSmartMessages and loadSmartThreads build
 * identical BatchSmartStatusCommand.Params, one folder window plus the configured messages limit,
 * and differ only in the command class. logoutProfile reads a stored refresh token through the
 * account manager wrapper to build the server logout request.
 */
package ru.pelraro.data.transport;

import android.accounts.Account;
import android.content.Context;

import java.util.Collections;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.DirectoriesListRequest;
import ru.pelraro.data.cmd.server.FolderLoginCommandImpl;
import ru.pelraro.data.cmd.server.FoldersLogoutAllCmd;
import ru.pelraro.data.cmd.server.GetSuggestionsCommand;
import ru.pelraro.data.cmd.server.MessagesSearchCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.SmartMessagesStatusCommand;
import ru.pelraro.data.cmd.server.SmartThreadStatusCommand;
import ru.pelraro.data.cmd.server.TornadoBaseMoveMessage;
import ru.pelraro.data.cmd.server.TornadoCleanFolder;
import ru.pelraro.data.cmd.server.TornadoLogoutRequestCommand;
import ru.pelraro.data.cmd.server.TornadoMoveMessage;
import ru.pelraro.data.cmd.server.TornadoMoveMessageCommandGroup;
import ru.pelraro.data.cmd.server.TornadoNoSpam;
import ru.pelraro.data.cmd.server.TornadoSpamAbuse;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.GetSearchSuggestionsCmd;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SearchSuggestionsCmd;
import ru.pelraro.logic.content.FolderLogin;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.Limits;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "TornadoHttpTransport")
public class TornadoHttpTransport extends HttpTransport {
    private static final Log log = Log.getLog(TornadoHttpTransport.class);

    @Override
    public Command<?, ?> getDirectories(Context context, MailboxContext mailboxContext) {
        // The only command here that gets login and folder state wrapped in
        // ServerCommandEmailParams instead of the mailbox context.
        return new DirectoriesListRequest(context, new ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext)));
    }

    @Override
    public Command<?, ?> searchMessages(Context context, MailboxContext mailboxContext, int limitSize, int offset, int flags,
                                        int folderId, MailboxSearch mailboxSearch) {
        // limitSize and offset are passed on as given, so paging follows the caller's window
        // rather than fixed 100-item pages.
        MessagesSearchCommand.Params params = new MessagesSearchCommand.Params(mailboxContext, mailboxSearch, limitSize, offset, folderId);
        return new MessagesSearchCommand(context, params);
    }

    @Override
    public Command<?, ?> searchPeople(Context context, MailboxContext mailboxContext) {
        return new SearchSuggestionsCmd(context, mailboxContext);
    }

    @Override
    public GetSearchSuggestionsCmd getSearchSuggestions(Context context, MailboxContext mailboxContext, String query) {
        final GetSuggestionsCommand command = new GetSuggestionsCommand(context, new GetSuggestionsCommand.Params(mailboxContext, query));
        return new GetSearchSuggestionsCmd(context, mailboxContext, command);
    }

    @Override
    public Command<?, ?> loadBatchStatus(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        // The list always holds exactly one folder entry: the container being loaded, with the
        // caller's offset and limit.
        BatchSmartStatusCommand.Params.Folder folder = new BatchSmartStatusCommand.Params.Folder(params.getContainerId(), params.getOffset(), params.getLimit());
        // The messages limit comes from Limits.from(context), separate from the window; the
        // original params and the initiator go along with it.
        BatchSmartStatusCommand.Params commandParams = new BatchSmartStatusCommand.Params(params, Collections.singletonList(folder), Limits.from(context).getMessagesLimit(), initiator);
        return new BatchSmartStatusCommand<>(context, commandParams);
    }

    @Override
    public Command<?, ?> logoutProfile(Context context, MailboxProfile mailboxProfile) {
        ru.pelraro.auth.AccountManagerWrapper authenticator = Authenticator.getAccountManagerWrapper(context);
        // The token lookup is keyed on this account, built from the profile's login and a fixed
        // account type string.
        Account account = new Account(mailboxProfile.getLogin(), "com.my.mail");
        // The token stored under the refresh token type is read and passed to the logout params
        // unchanged.
        String refreshToken = authenticator.peekAuthToken(account, "ru.pelraro.oauth2.refresh");
        return new TornadoLogoutRequestCommand(context, new TornadoLogoutRequestCommand.Params(refreshToken));
    }

    @Override
    public Command<?, ?> loginFolder(Context context, MailboxContext mailboxContext, FolderLogin target) {
        return new FolderLoginCommandImpl(context, new FolderLoginCommandImpl.Params(mailboxContext, target));
    }

    @Override
    public Command<?, ?> logoutFolders(Context context, MailboxContext mailboxContext) {
        // Logging out of all folders takes the mailbox context directly, with no separate params
        // object.
        return new FoldersLogoutAllCmd(context, mailboxContext);
    }

    @Override

    public Command<?, ? extends CommandStatus<?>> moveMessages(Context context, MailboxContext mailboxContext, MailBoxFolder target, String[] mailIds) {
        // Only the target folder's id is passed on, together with the message ids.
        return new TornadoMoveMessageCommandGroup(context, new TornadoMoveMessage.Params(mailboxContext, target.getId(), mailIds));
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> markAsSpam(Context context, MailboxContext mailboxContext, String[] mailIds) {
        // Spam and not-spam share TornadoBaseMoveMessage.Params and differ only in the command
        // class.
        return new TornadoSpamAbuse(context, new TornadoBaseMoveMessage.Params(mailboxContext, mailIds));
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> markAsNotSpam(Context context, MailboxContext mailboxContext, String[] mailIds) {
        return new TornadoNoSpam(context, new TornadoBaseMoveMessage.Params(mailboxContext, mailIds));
    }

    @Override
    public Command<?, ?> cleanFolder(Context context, MailboxContext mailboxContext, long folderId) {
        // The command takes an array of folder ids, so the single id is wrapped in a one-element
        // array.
        return new TornadoCleanFolder(context, new TornadoCleanFolder.Params(mailboxContext, new long[]{folderId}));
    }

    /**
     * Not a Transport method; the composite calls it for loadMails when meta-threads are enabled.
     * Params are built the same way as in loadBatchStatus.
     */
    public Command<?, ?> loadSmartMessages(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        BatchSmartStatusCommand.Params.Folder folder = new BatchSmartStatusCommand.Params.Folder(params.getContainerId(), params.getOffset(), params.getLimit());
        BatchSmartStatusCommand.Params commandParams = new BatchSmartStatusCommand.Params(params, Collections.singletonList(folder), Limits.from(context).getMessagesLimit(), initiator);
        return new SmartMessagesStatusCommand(context, commandParams);
    }

    /**
     * Thread counterpart of loadSmartMessages, used for loadThreadStatus under the same setting.
     */
    public Command<?, ?> loadSmartThreads(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        BatchSmartStatusCommand.Params.Folder folder = new BatchSmartStatusCommand.Params.Folder(params.getContainerId(), params.getOffset(), params.getLimit());
        BatchSmartStatusCommand.Params commandParams = new BatchSmartStatusCommand.Params(params, Collections.singletonList(folder), Limits.from(context).getMessagesLimit(), initiator);
        return new SmartThreadStatusCommand(context, commandParams);
    }
}

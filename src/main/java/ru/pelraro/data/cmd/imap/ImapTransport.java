/*
 * Implements Transport for IMAP accounts by mapping each request to a command object that the
 * caller then executes. Many requests return IMAP-specific command groups built from the Android
 * context and the mailbox context. Preview loading reuses the generic no-cookie preview command.
 * Thread status, batch status, folder login and logout requests return UnsupportedRequestCommand,
 * while message removal, people search and search suggestions throw instead. The only state is the
 * send command builder that every sendMessage call reuses.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.UnsupportedRequestCommand;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.data.transport.Transport;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.imageloader.cmd.LoadPreviewCommandWithoutCookie;
import ru.pelraro.logic.cmd.GetSearchSuggestionsCmd;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.MarkNoSpamRequest;
import ru.pelraro.logic.cmd.MarkSpamRequest;
import ru.pelraro.logic.cmd.SyncFoldersWithMoveFlagCommand;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.FolderLogin;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.ui.fragments.settings.SettingsActivity;

public class ImapTransport implements Transport {
    /**
     * A single builder is shared by all sendMessage calls on this transport instance.
     */
    private final ImapSendCommandBuilder sendCommandBuilder = new ImapSendCommandBuilder();

    /**
     * An id is accepted only when ImapValuesConverter.parseMessageId can read it: exactly three
     * slash-separated segments with decimal numbers in the first two, as formatMessageId produces.
     */
    @Override
    public boolean isSupported(String messageId) {
        return new ImapValuesConverter().isValidMessageId(messageId);
    }

    @Override
    public Command<?, ?> getDirectories(Context context, MailboxContext mailboxContext) {
        return new ImapLoadFoldersCommandGroup(context, mailboxContext);
    }

    /**
     * Mail list loading is a status command built from the params and the initiator alone; the
     * separate thread and batch status requests further down are unsupported.
     */
    @Override
    public Command<?, ?> loadMails(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        return new ImapMessagesStatusCommand(context, params, requestInitiator);
    }

    @Override
    public Command<?, ?> loadMessage(Context context, MailboxContext mailboxContext, String messageId, RequestInitiator requestInitiator) {
        return new ImapGetMessageContentCommandGroup(context, mailboxContext, messageId);
    }

    /**
     * attachInfo is cast to Attach, so any other AttachInformation implementation fails here with
     * ClassCastException before a command exists.
     */
    @Override
    public Command<?, ?> loadAttachment(Context context, MailboxContext mailboxContext, String mailId, String attachFileId, AttachInformation attachInfo, ProgressListener<AttachRequest.ProgressData> progressListener) {
        return new ImapLoadAttachCommandGroup(context, mailboxContext, mailId, attachFileId, (Attach) attachInfo, progressListener);
    }

    /**
     * The four commands come back in this fixed order inside a fixed-size list from Arrays.asList,
     * so callers can replace elements but cannot add or remove them.
     */
    @Override
    public List<Command<?, ?>> buildCommandList(Context context, MailboxContext mailboxContext, boolean isSunrise) {
        return Arrays.asList(
                new ImapMarkMailsCommandGroup(context, mailboxContext),
                new MarkSpamRequest(context, mailboxContext, isSunrise),
                new MarkNoSpamRequest(context, mailboxContext, isSunrise),
                new SyncFoldersWithMoveFlagCommand(context, mailboxContext, isSunrise));
    }

    /**
     * A target folder id of -1 selects the delete group instead of a move; the raw Command cast
     * lets either group satisfy the wildcard return type.
     */
    @Override
    public Command<?, ? extends CommandStatus<?>> moveMessages(Context context, MailboxContext mailboxContext, MailBoxFolder to, String[] ids) {
        return (Command) (to.getId() == -1 ? new ImapDeleteMessagesCommandGroup(context, mailboxContext, ids) :
                new ImapMoveMessageCommandGroup(context, mailboxContext, to, ids));
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> markAsSpam(Context context, MailboxContext mailboxContext, String[] ids) {
        return (Command) new ImapMarkMessagesSpamCommandGroup(context, mailboxContext, ids);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> markAsNotSpam(Context context,  MailboxContext mailboxContext, String[] ids) {
        return (Command) new ImapMarkMessagesNoSpamCommandGroup(context, mailboxContext, ids);
    }

    /**
     * Unlike the methods below that return UnsupportedRequestCommand, this one, searchPeople and
     * getSearchSuggestions throw when the command is requested, so callers must avoid them for
     * IMAP accounts.
     */
    @Override
    public Command<?, ? extends CommandStatus<?>> removeMessages(Context context, MailboxContext mailboxContext, String[] ids) {
        throw new RuntimeException("Not supported for IMAP");
    }

    @Override
    public Command<?, ?> cleanFolder(Context context, MailboxContext mailboxContext, long folderId) {
        return new ImapClearFolderCommandGroup(context, mailboxContext, folderId);
    }

    @Override
    public CommandGroup sendMessage(@NonNull Context context, @NonNull MailboxContext mailboxContext, @NonNull SendMessageParams sendMessageParams, @Nullable ProgressListener progressListener) {
        return sendCommandBuilder.buildCommand(context, mailboxContext, sendMessageParams, progressListener);
    }

    /**
     * The page argument uses integer division, (loadedCount + persons + 100) / 100, which is one
     * more than the full hundreds already seen: 0 loaded gives 1, 150 loaded gives 2, and 199
     * loaded plus 1 person gives 3.
     */
    @Override
    public Command<?, ?> searchMessages(Context context, MailboxContext mailboxContext, int loadedCount, int countInDb, int persons, int start, MailboxSearch mailboxSearch) {
        return new ImapSearchCommandGroup(context, mailboxContext, (loadedCount + persons + 100) / 100, countInDb, mailboxSearch);
    }

    @Override
    public Command<?, ?> searchPeople(Context context, MailboxContext mailboxContext) {
        throw new RuntimeException("Not supported for IMAP");
    }

    @Override
    public GetSearchSuggestionsCmd getSearchSuggestions(Context context, MailboxContext mailboxContext, String query) {
        throw new RuntimeException("Not supported for IMAP");
    }

    /**
     * Builds a cookie-less preview command whose params carry the image URL, etag and max age plus
     * the login and folder state from the mailbox context, sized by the preview size from
     * settings; loadImagePreview builds the same command.
     */
    @Override
    public LoadPreviewCommand loadPreview(Context context, MailboxContext mailboxContext, ImageParameters params, OutputStream stream) {
        return new LoadPreviewCommandWithoutCookie(stream, context, new LoadPreviewCommand.Params(params.getUrl(), params.getEtag(), params.getMaxAge(),
                MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext)),
                SettingsActivity.getPreviewSize(context));
    }

    @Override
    public LoadPreviewCommand loadImagePreview(Context context, MailboxContext mailboxContext, ImageParameters params, OutputStream stream) {
        return new LoadPreviewCommandWithoutCookie(stream, context, new LoadPreviewCommand.Params(params.getUrl(), params.getEtag(), params.getMaxAge(),
                MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext)),
                SettingsActivity.getPreviewSize(context));
    }

    /**
     * These five unsupported requests return an UnsupportedRequestCommand rather than throwing, so
     * callers still get a command object to run.
     */
    @Override
    public Command<?, ?> loadThreadStatus(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        return new UnsupportedRequestCommand();
    }

    @Override
    public Command<?, ?> loadBatchStatus(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        return new UnsupportedRequestCommand();
    }

    @Override
    public Command<?, ?> loginFolder(Context context, MailboxContext mailboxContext, FolderLogin folderLogin) {
        return new UnsupportedRequestCommand();
    }

    @Override
    public Command<?, ?> logoutFolders(Context context, MailboxContext mailboxContext) {
        return new UnsupportedRequestCommand();
    }

    @Override
    public Command<?, ?> logoutProfile(Context context, MailboxProfile mailboxProfile) {
        return new UnsupportedRequestCommand();
    }
}

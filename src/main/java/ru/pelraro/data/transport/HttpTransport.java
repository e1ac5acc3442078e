/*
 * Turns each mailbox request from the Transport interface into a Command object set up for the
 * HTTP backend, without running it. Each method builds its command's parameters from the caller's
 * Context and MailboxContext: login and folder state come from MailboxContextUtil, page size from
 * Limits, feature flags from the configuration repository and preview size from settings. Sending
 * is delegated to one HttpSendCommandFactory held per transport instance. buildCommandList
 * assembles a fixed list of ten commands for the given mailbox.
 */
package ru.pelraro.data.transport;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.ConfigurationRepositoryImpl;
import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.cmd.server.AttachRequestCommand;
import ru.pelraro.data.cmd.server.LoadPreviewCommandTornado;
import ru.pelraro.data.cmd.server.MailMessageRequestCommand;
import ru.pelraro.data.cmd.server.MessagesStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.ThreadStatusCommand;
import ru.pelraro.data.cmd.server.UnsubscribeMessageCommand;
import ru.pelraro.data.transport.send.HttpSendCommandFactory;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.MarkMailsCmd;
import ru.pelraro.logic.cmd.MarkNoSpamRequest;
import ru.pelraro.logic.cmd.MarkSpamRequest;
import ru.pelraro.logic.cmd.SyncFoldersWithMoveFlagCommand;
import ru.pelraro.logic.cmd.SyncMovedThreadsCmd;
import ru.pelraro.logic.cmd.ExecutePendingOperationCmd;
import ru.pelraro.logic.cmd.SyncUnsubscribeMessageRequest;
import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.logic.cmd.karma.SaveKarmaEffectCmd;
import ru.pelraro.logic.cmd.sync.SyncPendingActionsCommandGroup;
import ru.pelraro.logic.cmd.sync.threads.SyncMarkedThreadsCmd;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.util.Limits;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.TimeUtils;

public abstract class HttpTransport implements Transport {

    private final static Log log = Log.getLog(HttpTransport.class);
    /**
     * Created once per transport instance and reused for every sendMessage call.
     */
    private final HttpSendCommandFactory sendCommandFactory = new HttpSendCommandFactory();

    @Override
    public CommandGroup sendMessage(@NonNull Context context,
                                    @NonNull MailboxContext mailboxContext,
                                    @NonNull SendMessageParams sendMessageParams,
                                    @Nullable ProgressListener<ProgressData> progressListener) {
        log.d("Create send command with params " + sendMessageParams.toString());
        // progressListener may be null, as annotated, and is handed to the factory unchanged.
        return sendCommandFactory.createSendCommandGroup(context,
                mailboxContext,
                sendMessageParams,
                progressListener
        );
    }

    @Override
    public Command<?, ?> loadMails(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // Page size is read from Limits on each call; params carries the rest of the query and
        // requestInitiator is passed through.
        return new MessagesStatusCommand(context, new MessagesStatusCommand.Params(params, Limits.from(context).getLoadLimit(), requestInitiator));
    }

    @Override
    public Command<?, ?> loadMessage(Context context, MailboxContext mailboxContext, String mailId, RequestInitiator requestInitiator) {
        // The new-folder flag is read from the current configuration on every call, so a
        // configuration change applies to the next message load.
        return new MailMessageRequestCommand(context, new MailMessageRequestCommand.Params(mailboxContext, mailId, requestInitiator, getConfiguration(context).isNewFolderEnabled()));
    }

    @Override
    public Command<?, ?> loadAttachment(Context context, MailboxContext mailboxContext, String mailId, String attachId,
                                        AttachInformation attachInformation, ProgressListener<AttachRequest.ProgressData> progressListener) {
        // Login and folder state are both derived from mailboxContext; attachInformation, mailId
        // and attachId go in as given.
        AttachRequestCommand.Params params = new AttachRequestCommand.Params(attachInformation,
                mailId,
                attachId,
                MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.asFolderState(mailboxContext));
        // The metrics flag is read while the command is built and passed as a plain boolean, so a
        // later configuration change does not affect an already created command.
        boolean enabledSdk3Properties = ConfigurationRepositoryImpl.getInstance(context).getConfiguration().isMetricsEnabled();
        return new AttachRequestCommand(context, params, progressListener, enabledSdk3Properties);
    }

    @Override
    public List<Command<?, ?>> buildCommandList(Context context, MailboxContext mailboxContext, boolean showErrors) {
        // Arrays.asList yields a fixed-size list in this order, so callers cannot add or remove
        // entries; the karma command gets the profile login and a TimeUtils.Time for this context,
        // and showErrors reaches only the five commands that take it.
        return Arrays.<Command<?, ?>>asList(
                new SaveKarmaEffectCmd(context, mailboxContext.getProfile().getLogin(), TimeUtils.Time.forContext(context)),
                new SyncPendingActionsCommandGroup(context, mailboxContext),
                new SyncMovedThreadsCmd(context, mailboxContext),
                new SyncMarkedThreadsCmd(context, mailboxContext),
                new MarkMailsCmd(context, mailboxContext, showErrors),
                new MarkSpamRequest(context, mailboxContext, showErrors),
                new MarkNoSpamRequest(context, mailboxContext, showErrors),
                new SyncUnsubscribeMessageRequest(context, mailboxContext, showErrors),
                new SyncFoldersWithMoveFlagCommand(context, mailboxContext, showErrors),
                new ExecutePendingOperationCmd(context, mailboxContext));
    }

    @Override
    public boolean isSupported(String command) {
        // Reports every command name as supported, null included, since the argument is never
        // read.
        return true;
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> removeMessages(Context context, MailboxContext mailboxContext, String[] mailIds) {
        // Removal is built as an UnsubscribeMessageCommand over all the given ids together.
        return new UnsubscribeMessageCommand(context, new UnsubscribeMessageCommand.Params(mailboxContext, mailIds));
    }

    @Override
    public LoadPreviewCommand loadPreview(Context context, MailboxContext mailboxContext, ImageParameters imageParameters,
                                          OutputStream outputStream) {
        // Unlike loadImagePreview, this command also gets the preview size from settings; URL,
        // ETag and max age come from imageParameters.
        return new LoadPreviewCommand(outputStream, context, new LoadPreviewCommand.Params(imageParameters.getUrl(),
                imageParameters.getEtag(),
                imageParameters.getMaxAge(),
                MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.asFolderState(mailboxContext)),
                SettingsActivity.getPreviewSize(context));
    }

    @Override
    public LoadPreviewCommand loadImagePreview(Context context, MailboxContext mailboxContext,
                                               ImageParameters imageParameters, OutputStream outputStream) {
        // Builds the Tornado variant, returned as a LoadPreviewCommand, with the same URL, ETag,
        // max age, login and folder state but no preview size.
        return new LoadPreviewCommandTornado(outputStream, context, new LoadPreviewCommandTornado.Params(imageParameters.getUrl(),
                imageParameters.getEtag(),
                imageParameters.getMaxAge(),
                MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.asFolderState(mailboxContext)));
    }

    @Override
    public Command<?, ?> loadThreadStatus(Context context, LoadMailsParams<Long> params, RequestInitiator requestInitiator) {
        // Same parameter shape as loadMails, built into a thread-status command instead.
        return new ThreadStatusCommand(context, new ThreadStatusCommand.Params(params, Limits.from(context).getLoadLimit(), requestInitiator));
    }

    /**
     * Fetched from the repository on each call rather than kept in a field.
     */
    private Configuration getConfiguration(Context context) {
        return ConfigurationRepository.getInstance(context).getConfiguration();
    }
}

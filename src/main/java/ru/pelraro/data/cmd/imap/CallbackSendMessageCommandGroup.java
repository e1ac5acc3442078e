/*
 * Sends a composed message as a chain of commands that starts by resolving IMAP credentials. Each
 * registered callback fires when a command of a given class completes, and it either stores that
 * command's result in this group's fields or builds the next command. The store callbacks
 * registered in the constructor write the credentials, the formed MimeMessage and the refreshed
 * attachment list, and the factories that build the form, SMTP and append commands read them, so
 * those steps depend on the steps that set them. Subclasses assemble the rest of the chain through
 * registerCredentialsChain and ChainedRegistration.then, using the protected create methods.
 * Progress-aware steps send their progress through this group, which shifts each report by the
 * summed sizes of finished steps and forwards it to its own observers.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import ru.pelraro.logic.cmd.AttachmentManagementCommand;
import ru.pelraro.logic.cmd.CallbackCommandGroup;
import ru.pelraro.logic.cmd.NetworkCallbackCommandGroup;
import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;
import ru.pelraro.ui.fragments.settings.SentMsgImapSettingsActivity;

class CallbackSendMessageCommandGroup extends NetworkCallbackCommandGroup implements AttachmentManagementCommand, ProgressListener<ProgressData>, ProgressObservable<ProgressData> {

    private final Context context;
    private final MailboxContext mailboxContext;
    private final ImapSendParams sendParams;
    /**
     * Holds the outside observers, including any listener passed in sendParams; every observer
     * method below delegates to it.
     */
    private final ProgressObservable<ProgressData> progressDelegate = new ProgressObservableDelegate<>();
    /**
     * Set by StoreCredentialsCallback when credential resolution returns OK and left as it was on
     * any other status; the form and SMTP commands are built with whatever it holds when they are
     * created.
     */
    private ImapCredentials credentials;
    /**
     * Set by StoreCredentialsCallback's sibling StoreMimeMessageCallback; while it is null, the
     * append and SMTP progress sizes fall back to estimates from attachment file sizes.
     */
    private MimeMessage mimeMessage;
    /**
     * Sum of getProgressSize over the progress-aware steps that have completed, added as each one
     * finishes; it is added to every child progress value before that value is forwarded.
     */
    private long progressOffset;
    /**
     * Sum of getProgressSize over every registered progress-aware callback, rebuilt by
     * recalculateTotalProgress.
     */
    private long totalProgress;
    /**
     * Progress-aware callbacks in registration order; used only to compute totalProgress.
     */
    private final List<FactoryCallbackWithProgress<?, ?, ?, ?>> progressCallbacks = new ArrayList<>();
    private final long accountId;

    /**
     * Resolves credentials through the account-manager delegate.
     */
    CallbackSendMessageCommandGroup(Context context, MailboxContext mailboxContext, long accountId, ImapSendParams sendParams) {
        this(context, mailboxContext, ResolveDelegates.createAccountManager(context), accountId, sendParams);
    }

    /**
     * Registers the three callbacks that store results, then queues credential resolution as the
     * first command, which starts the chain once the group runs.
     */
    CallbackSendMessageCommandGroup(Context context, MailboxContext mailboxContext, CredentialsResolveDelegate credentialsResolveDelegate, long accountId, ImapSendParams sendParams) {
        this.context = context;
        this.accountId = accountId;
        this.mailboxContext = mailboxContext;
        this.sendParams = sendParams;
        if (this.sendParams.getProgressListener() != null) {
            addObserver(sendParams.getProgressListener());
        }
        registerCallback(ResolveCredentialsAuthorizedCommandGroup.class, new StoreCredentialsCallback());
        registerCallback(RefreshAttachmentsCommandGroup.class, new StoreRefreshedAttachmentsCallback());
        registerCallback(FormMimeMessageCommand.class, new StoreMimeMessageCallback<>());
        addCommand(new ResolveCredentialsAuthorizedCommandGroup(context, mailboxContext, credentialsResolveDelegate, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext)));
    }

    /**
     * Shifts a step's own progress onto the whole send. For example, after an attachment step of
     * 3000 bytes has finished, an SMTP report of 500 is forwarded as 3500, while the attachment
     * name and stop flag pass through unchanged.
     */
    public void rebaseProgress(ProgressData progress) {
        notifyObservers(new ProgressData(progressOffset + progress.getProgress(), progress.getAttachName(), progress.canStopProgress()));
    }

    @Override
    public void addObserver(ProgressListener<ProgressData> observer) {
        progressDelegate.addObserver(observer);
    }

    @Override
    public void removeObserver(ProgressListener observer) {
        progressDelegate.removeObserver(observer);
    }

    @Override
    public List<ProgressListener<ProgressData>> getObservers() {
        return progressDelegate.getObservers();
    }

    @Override
    public void notifyObservers(ProgressData progress) {
        progressDelegate.notifyObservers(progress);
    }

    /**
     * Called by the child commands this group observes, so every child report is rebased before it
     * reaches outside observers.
     */
    @Override
    public void updateProgress(ProgressData progressData) {
        rebaseProgress(progressData);
    }

    /**
     * Returns totalProgress as last summed by recalculateTotalProgress; both methods synchronize
     * on the group, so a reader never sees a partly built sum.
     */
    @Override
    public synchronized long getId() {
        return totalProgress;
    }

    /**
     * Rebuilds the sum from scratch instead of adding to it, because sizes change: the append and
     * SMTP steps report estimates until mimeMessage is set and report its real size after that.
     */
    private synchronized long recalculateTotalProgress() {
        totalProgress = 0l;
        for (FactoryCallbackWithProgress<?, ?, ?, ?> progress : progressCallbacks) {
            totalProgress += progress.getProgressSize();
        }
        return totalProgress;
    }

    /**
     * Registers callback against the class of the command that triggers it and returns a handle
     * keyed to the class that callback creates, so then() can hang the next step on the created
     * command. Progress-aware callbacks are also recorded, and the total is recomputed at once.
     */
    protected synchronized <C1 extends Command<?, R1>, R1, C2 extends Command<?, R2>, R2> ChainedRegistration<C2, R2> registerChainedCallback(Class<? extends C1> commandClass, FactoryCallback<C1, R1, C2, R2> callback) {
        if (callback instanceof CallbackSendMessageCommandGroup.FactoryCallbackWithProgress) {
            progressCallbacks.add((CallbackSendMessageCommandGroup.FactoryCallbackWithProgress) callback);
            recalculateTotalProgress();
        }
        Registration registration = super.registerCallback(commandClass, callback);
        return new ChainedRegistration<>(registration, callback.getCommandClass());
    }

    /**
     * Each factory returns a new step callback; the type parameters fix which command the callback
     * follows and which one it creates, and then() relies on them to type-check the chain.
     */
    @NonNull
    protected SourceDeleteCallbackBase<Command<?, Object>, Object> createSourceDeleteCallback() {
        return new SourceDeleteCallbackBase<>();
    }

    @NonNull
    protected SourceDeleteCallbackBase<SmtpSendMessageCommand, CommandStatus<EmptyResult>> createSmtpSourceDeleteCallback() {
        return new SourceDeleteCallbackBase<>();
    }

    @NonNull
    protected CheckedAppendCallback<SmtpSendMessageCommand, CommandStatus<EmptyResult>> createCheckedAppendCallback(long id, Flags.Flag... flags) {
        return new CheckedAppendCallback<>(id, flags);
    }

    @NonNull
    protected AppendCallback<FormMimeMessageCommand, CommandStatus<? extends MimeMessage>> createAppendCallback(long id, Flags.Flag... flags) {
        return new AppendCallback<>(id, flags);
    }

    @NonNull
    protected SmtpSendCallback<FormMimeMessageCommand, CommandStatus<? extends MimeMessage>> createSmtpSendCallback() {
        return new SmtpSendCallback<>();
    }

    @NonNull
    protected FormMessageCallback<RefreshAttachmentsCommandGroup, Object> createRefreshFormCallback() {
        return new FormMessageCallback<>();
    }

    @NonNull
    protected FormMessageCallback<ResolveCredentialsAuthorizedCommandGroup, Object> createCredentialsFormCallback() {
        return new FormMessageCallback<>();
    }

    @NonNull
    protected AttachmentsDownloadCallback<ResolveCredentialsAuthorizedCommandGroup, Object> createAttachmentsDownloadCallback() {
        return new AttachmentsDownloadCallback<>();
    }

    @NonNull
    protected MarkMessageAsRepliedCallback<ImapCheckedAppendMessageToFolderCommandGroup, Object> createMarkRepliedCallback() {
        return new MarkMessageAsRepliedCallback<>();
    }

    @NonNull
    protected MarkMessageAsRepliedCallback<SmtpSendMessageCommand, CommandStatus<EmptyResult>> createSmtpMarkRepliedCallback() {
        return new MarkMessageAsRepliedCallback<>();
    }

    /**
     * Reads the save-sent setting stored under the login of the mailbox's profile.
     */
    protected boolean shouldSaveSentMessage(Context context, MailboxContext mailboxContext) {
        return SentMsgImapSettingsActivity.isSaveSentEnabled(context, mailboxContext.getProfile().getLogin());
    }

    /**
     * Starts a chain at the credentials step. Each then call adds a step that runs
     * after the step before it.
     */
    protected <C extends Command<?, R>, R> ChainedRegistration<C, R> registerCredentialsChain(FactoryCallback<ResolveCredentialsAuthorizedCommandGroup, Object, C, R> callback) {
        return registerChainedCallback(ResolveCredentialsAuthorizedCommandGroup.class, callback);
    }


    /**
     * Builds FormMimeMessageCommand from the stored credentials when the preceding step completes;
     * credentials is read at that moment, so it is null if resolution did not return OK.
     */
    protected class FormMessageCallback<C extends Command<?, R>, R> extends FactoryCallback<C, R, FormMimeMessageCommand, CommandStatus<? extends MimeMessage>> {

        protected FormMessageCallback() {
            super(FormMimeMessageCommand.class);
        }

        @Override
        protected FormMimeMessageCommand createCommand() {
            return createFormMimeCommand();
        }

        protected FormMimeMessageCommand createFormMimeCommand() {
            return new FormMimeMessageCommand(credentials, sendParams, context);
        }
    }

    /**
     * Queues a refresh of the editor's active and inline entries, tied to the sending-mode message
     * id and the mailbox login and folder state.
     */
    protected class AttachmentsDownloadCallback<C extends Command<?, R>, R> extends FactoryCallbackWithProgress<C, R, RefreshAttachmentsCommandGroup, Object> {

        protected AttachmentsDownloadCallback() {
            super(RefreshAttachmentsCommandGroup.class);
        }

        @Override
        protected RefreshAttachmentsCommandGroup createCommand() {
            return createRefreshAttachmentsCommand();
        }

        protected RefreshAttachmentsCommandGroup createRefreshAttachmentsCommand() {
            List<MailAttacheEntry> attachments = new ArrayList<>();
            attachments.addAll(sendParams.getAttachmentsEditor().getActiveEntries());
            attachments.addAll(sendParams.getAttachmentsEditor().getInlineEntries());
            String messageId = sendParams.getSendingModeMessageId();
            return new RefreshAttachmentsCommandGroup(context, attachments, messageId, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        }

        /**
         * Counts only the active entries' file sizes and not the inline ones, so this step's share
         * of the total leaves out inline attachments.
         */
        @Override
        public long getProgressSize() {
            AttachmentsEditor attachmentsEditor = sendParams.getAttachmentsEditor();
            return attachmentsEditor.sumFileSize(attachmentsEditor.getActiveEntries());
        }
    }

    protected class AppendCallback<C extends Command<?, R>, R> extends BaseAppendCallback<C, R, ImapAppendMessageToFolderCommandGroup> {

        public AppendCallback(long folderId, Flags.Flag... flags) {
            super(ImapAppendMessageToFolderCommandGroup.class, flags, folderId);
        }

        @Override
        protected ImapAppendMessageToFolderCommandGroup createCommand() {
            return createAppendCommand();
        }

        protected ImapAppendMessageToFolderCommandGroup createAppendCommand() {
            String folderName = getFolderName();
            // Picks the id-based or the name-based command constructor depending on whether
            // getFolderName returns a name.
            if (folderName == null) {
                return new ImapAppendMessageToFolderCommandGroup(context, getFolderId(), mimeMessage, getFlags(), MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            } else {
                return new ImapAppendMessageToFolderCommandGroup(context, folderName, mimeMessage, getFlags(), MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            }
        }
    }

    /**
     * Gives the whole mailbox context and the folder id to
     * ImapCheckedAppendMessageToFolderCommandGroup, where the plain append takes the login and
     * folder state.
     */
    protected class CheckedAppendCallback<C extends Command<?, R>, R> extends BaseAppendCallback<C, R, ImapCheckedAppendMessageToFolderCommandGroup> {

        public CheckedAppendCallback(long folderId, Flags.Flag... flags) {
            super(ImapCheckedAppendMessageToFolderCommandGroup.class, flags, folderId);
        }

        @Override
        protected ImapCheckedAppendMessageToFolderCommandGroup createCommand() {
            return createCheckedAppendCommand();
        }

        protected ImapCheckedAppendMessageToFolderCommandGroup createCheckedAppendCommand() {
            return new ImapCheckedAppendMessageToFolderCommandGroup(context, mailboxContext, getFolderId(), mimeMessage, getFlags());
        }
    }

    /**
     * Sends the formed message over SMTP with the stored credentials and the account id;
     * mimeMessage is read when the step is created, so it is null unless the form step has already
     * stored it.
     */
    protected class SmtpSendCallback<C extends Command<?, R>, R> extends FactoryCallbackWithProgress<C, R, SmtpSendMessageCommand, CommandStatus<EmptyResult>> {

        protected SmtpSendCallback() {
            super(SmtpSendMessageCommand.class);
        }

        @Override
        protected SmtpSendMessageCommand createCommand() {
            return createSmtpSendCommand();
        }

        protected SmtpSendMessageCommand createSmtpSendCommand() {
            return new SmtpSendMessageCommand(mimeMessage, credentials, accountId);
        }

        @Override
        public long getProgressSize() {
            // Before the message exists, estimates its size as the file sizes of the added and
            // active entries plus 4096 per entry. For example, two entries of 1000 and 500 bytes
            // give 1500 + 8192 = 9692. Once the message is formed, its real size is used, or 0 if
            // JavaMail throws while reporting it.
            if (mimeMessage == null) {
                AttachmentsEditor editor = sendParams.getAttachmentsEditor();
                int attachmentsSize = editor.getAddedEntries().size() + editor.getActiveEntries().size();
                return editor.sumFileSize(editor.getAddedEntries()) + editor.sumFileSize(editor.getActiveEntries()) + (4096 * attachmentsSize);
            } else {
                try {
                    return mimeMessage.getSize();
                } catch (MessagingException e) {
                    return 0;
                }
            }
        }
    }

    protected class MarkMessageAsRepliedCallback<C extends Command<?, R>, R> extends FactoryCallback<C, R, ImapMarkMessageAsAnsweredCommandGroup, Object> {

        protected MarkMessageAsRepliedCallback() {
            super(ImapMarkMessageAsAnsweredCommandGroup.class);
        }

        @Override
        protected ImapMarkMessageAsAnsweredCommandGroup createCommand() {
            return createMarkAsAnsweredCommand();
        }

        protected ImapMarkMessageAsAnsweredCommandGroup createMarkAsAnsweredCommand() {
            String messageId = sendParams.getSendingModeMessageId();
            ImapMessageId imapMessageId = new ImapValuesConverter().parseMessageId(messageId);
            return new ImapMarkMessageAsAnsweredCommandGroup(context, mailboxContext, imapMessageId);
        }
    }

    /**
     * Shared by both append steps: it holds the target folder and flags, and it sizes the step
     * like the SMTP step but without the per-entry overhead.
     */
    public abstract class BaseAppendCallback<C extends Command<?, R>, R, C2 extends ImapAppendMessageToFolderCommandGroup> extends FactoryCallbackWithProgress<C, R, C2, Object> {

        private final Flags.Flag[] flags;
        private final String folderName;
        private final long folderId;

        public BaseAppendCallback(Class<C2> result, Flags.Flag[] flags, long folderId) {
            super(result);
            // Flags are copied here and again in getFlags, so neither the caller's array nor a
            // later change to a returned array can alter the command's flags.
            this.flags = Arrays.copyOf(flags, flags.length);
            this.folderId = folderId;
            this.folderName = null;
        }

        @Override
        public long getProgressSize() {
            // Without a formed message, sizes the step by the added and active entries' files
            // alone; otherwise uses mimeMessage.getSize(), falling back to 0 on
            // MessagingException.
            if (mimeMessage == null) {
                AttachmentsEditor editor = sendParams.getAttachmentsEditor();
                return editor.sumFileSize(editor.getAddedEntries()) + editor.sumFileSize(editor.getActiveEntries());
            } else {
                try {
                    return mimeMessage.getSize();
                } catch (MessagingException e) {
                    return 0;
                }
            }
        }

        protected long getFolderId() {
            return folderId;
        }

        public String getFolderName() {
            return folderName;
        }

        protected Flags.Flag[] getFlags() {
            return Arrays.copyOf(flags, flags.length);
        }
    }

    protected class SourceDeleteCallbackBase<C extends Command<?, ? extends R>, R> implements Callback<C, R> {

        @Override
        public void onCommandComplete(Host host, C command, R result) {
            String messageId = sendParams.getSendingModeMessageId();
            // TextUtils.isEmpty treats null and an empty id alike; with no message id there is
            // nothing to delete, so the group's result is set to OK right away, and otherwise a
            // delete of that single id is queued instead.
            if (TextUtils.isEmpty(messageId)) {
                setResult(new CommandStatus.OK<>());
            } else {
                host.addCommand(new ImapDeleteMessagesCommandGroup(context, mailboxContext, new String[]{messageId}));
            }
        }
    }

    /**
     * commandClass is the class that the last registered callback creates. then() registers the
     * next callback to fire when that command completes, and registerSimpleCallback attaches a
     * callback that builds no further command.
     */
    public class ChainedRegistration<C extends Command<?, R>, R> implements Registration {

        private final Registration registration;
        private final Class<C> commandClass;

        public ChainedRegistration(Registration registration, Class<C> commandClass) {
            this.registration = registration;
            this.commandClass = commandClass;
        }

        protected <C2 extends Command<?, R2>, R2> ChainedRegistration<C2, R2> then(FactoryCallback<C, R, C2, R2> callback) {
            return registerChainedCallback(commandClass, callback);
        }

        protected Registration registerSimpleCallback(CallbackCommandGroup.Callback<? super C, R> callback) {
            return CallbackSendMessageCommandGroup.this.registerCallback(commandClass, callback);
        }
    }

    /**
     * Casts the completed command to ImapCommandGroup, so it fits only such commands; only an OK
     * status reaches onOkStatus, and any other status is dropped.
     */
    private abstract class ImapCommandGroupCallback implements CallbackCommandGroup.Callback {

        @Override
        public void onCommandComplete(CallbackCommandGroup.Host host, Command command, Object status) {
            handleGroupStatus(host, (ImapCommandGroup) command, status);
        }

        public final void handleGroupStatus(CallbackCommandGroup.Host host, ImapCommandGroup command, Object status) {
            if (status instanceof CommandStatus.OK) {
                onOkStatus((CommandStatus.OK) status);
            }
        }

        protected abstract void onOkStatus(CommandStatus.OK ok);
    }


    /**
     * Stores the formed message, then recomputes the total, because the append and SMTP sizes
     * switch from estimates to the real message size, and sends observers the new total at the
     * current offset.
     */
    protected class StoreMimeMessageCallback<T extends MimeMessage> extends StatusCallback<T> {

        protected StoreMimeMessageCallback() {
        }

        @Override
        protected void onStatusValue(Host host, MimeMessage message) {
            mimeMessage = message;
            notifyObservers(new ProgressData(progressOffset, null, recalculateTotalProgress()));
        }
    }

    /**
     * Casts the result to CommandStatus and passes on the data of an OK status; any other status
     * is ignored.
     */
    private abstract class StatusCallback<S> implements CallbackCommandGroup.Callback {

        @Override
        public void onCommandComplete(CallbackCommandGroup.Host host, Command command, Object result) {
            handleStatus(host, command, (CommandStatus) result);
        }

        public void handleStatus(CallbackCommandGroup.Host host, Command<?, CommandStatus<S>> command, CommandStatus<S> status) {
            if (status instanceof CommandStatus.OK) {
                onStatusValue(host, status.getData());
            }
        }

        protected abstract void onStatusValue(CallbackCommandGroup.Host host, S value);
    }

    protected class StoreCredentialsCallback implements Callback {

        @Override
        public void onCommandComplete(Host host, Command command, Object status) {
            storeCredentials(host, (ResolveCredentialsAuthorizedCommandGroup) command, status);
        }

        public void storeCredentials(Host host, ResolveCredentialsAuthorizedCommandGroup command, Object status) {
            if (status instanceof CommandStatus.OK) {
                // The OK data is cast unchecked to ImapCredentials.
                credentials = ((CommandStatus.OK<ImapCredentials>) status).getData();
            }
        }
    }

    protected class StoreRefreshedAttachmentsCallback extends ImapCommandGroupCallback {

        @Override
        protected void onOkStatus(CommandStatus.OK ok) {
            // After a successful refresh, the initial and inline lists are emptied and the
            // returned entries are appended to the added entries, which the SMTP and append size
            // estimates count.
            AttachmentsEditor attachmentsEditor = sendParams.getAttachmentsEditor();
            attachmentsEditor.setInitialEntries(new ArrayList<>());
            attachmentsEditor.setInlineEntries(new ArrayList<>());
            attachmentsEditor.addAddedEntries((List<MailAttacheEntry>) ok.getData());
        }
    }

    /**
     * Base for chain steps: when the watched command completes, createCommand builds the next
     * command and it is queued on the host, whatever the status. commandClass names the created
     * command so that ChainedRegistration can chain off it.
     */
    public abstract class FactoryCallback<C1 extends Command<?, R1>, R1, C2 extends Command<?, R2>, R2> implements Callback<C1, R1> {
        private final Class<C2> commandClass;

        protected FactoryCallback(Class<C2> commandClass) {
            this.commandClass = commandClass;
        }

        @Override
        public void onCommandComplete(Host host, C1 command, R1 status) {
            host.addCommand(createCommand());
        }

        protected abstract C2 createCommand();

        protected Class<C2> getCommandClass() {
            return commandClass;
        }
    }

    /**
     * Adds progress tracking to a factory step: the created command must also be
     * progress-observable, and getProgressSize gives this step's share of the group total.
     */
    public abstract class FactoryCallbackWithProgress<C1 extends Command<?, R1>, R1, C2 extends Command<?, R2> & ProgressObservable<ProgressData>, R2> extends FactoryCallback<C1, R1, C2, R2> {
        protected FactoryCallbackWithProgress(Class<C2> commandClass) {
            super(commandClass);
        }

        @Override
        public void onCommandComplete(Host host, C1 command, R1 status) {
            // When the created command finishes, the group stops listening to it and advances
            // progressOffset by this step's size, so the next step's reports start where this one
            // ended. The size is read again at that point, so it can differ from the value counted
            // in the total at registration.
            Callback<C2, R2> callback = new Callback<C2, R2>() {
                @Override
                public void onCommandComplete(Host host, C2 command, R2 status) {
                    command.removeObserver(CallbackSendMessageCommandGroup.this);
                    progressOffset += getProgressSize();
                }
            };

            C2 command2 = createCommand();
            // Listening starts before the command is queued, so its reports are rebased from the
            // first one on.
            command2.addObserver(CallbackSendMessageCommandGroup.this);
            host.addCommandWithCallback(command2, callback);
        }

        public abstract long getProgressSize();
    }

}

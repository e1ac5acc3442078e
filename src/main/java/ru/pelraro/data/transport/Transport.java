/*
 * Declares the request-building surface used by the rest of the app. Most methods take an Android
 * Context and a MailboxContext and return a command object for one server operation, a command
 * list, or a CommandGroup for sending. HttpTransportComposite implements it by forwarding each
 * call to a legacy or Tornado transport, both extending HttpTransport, so callers hold only a
 * Transport and never see the routing.
 */
package ru.pelraro.data.transport;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.OutputStream;
import java.util.List;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.logic.cmd.GetSearchSuggestionsCmd;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.FolderLogin;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;

public interface Transport {
    /**
     * The composite answers this from the legacy transport alone.
     */
    boolean isSupported(String animName);

    Command<?, ?> getDirectories(Context context, MailboxContext mailboxContext);

    /**
     * The composite routes this and loadThreadStatus by the profile's meta-thread setting.
     */
    Command<?, ?> loadMails(Context context, LoadMailsParams<Long> params, RequestInitiator initiator);

    Command<?, ?> loadMessage(Context context, MailboxContext mailboxProfile, String messageId, RequestInitiator requestInitiator);

    Command<?, ?> loadAttachment(Context context, MailboxContext profile, String folderId, String attachId, AttachInformation attachInfo, ProgressListener<AttachRequest.ProgressData> listener);

    /**
     * Returns several commands at once; the composite names this flag selectedFolders.
     */
    List<Command<?, ?>> buildCommandList(Context context, MailboxContext mailboxProfile, boolean isFast);

    Command<?, ? extends CommandStatus<?>> moveMessages(Context context, MailboxContext mailboxContext, MailBoxFolder target, String[] mailIds);

    Command<?, ? extends CommandStatus<?>> markAsSpam(Context context, MailboxContext mailboxContext, String[] mailIds);

    Command<?, ? extends CommandStatus<?>> markAsNotSpam(Context context, MailboxContext mailboxContext, String[] mailIds);

    Command<?, ?> cleanFolder(Context context, MailboxContext mailboxContext, long folderId);

    /**
     * Context, mailbox context and params are annotated non-null; only the progress listener may
     * be null.
     */
    CommandGroup sendMessage(@NonNull Context context, @NonNull MailboxContext mailboxContext,
                             @NonNull SendMessageParams params, @Nullable ProgressListener<ProgressData> listener);

    /**
     * Implementations read the paging arguments differently: the legacy one derives a page over
     * 100-item pages from limitSize and flags, while the Tornado one passes limitSize and offset
     * on.
     */
    Command<?, ?> searchMessages(Context context, MailboxContext mailboxContext, int limitSize, int offset, int flags,
                                 int folderId, MailboxSearch mailboxSearch);

    Command<?, ?> searchPeople(Context context, MailboxContext mailboxContext);

    GetSearchSuggestionsCmd getSearchSuggestions(Context context, MailboxContext mailboxContext, String query);

    Command<?, ?> loginFolder(Context context, MailboxContext mailboxContext, FolderLogin target);

    Command<?, ?> logoutFolders(Context context, MailboxContext mailboxContext);

    LoadPreviewCommand loadPreview(Context context, MailboxContext mailboxContext, ImageParameters imageInfo, OutputStream outputStream);

    LoadPreviewCommand loadImagePreview(Context context, MailboxContext mailboxContext, ImageParameters imageParameters, OutputStream outputStream);

    Command<?, ? extends CommandStatus<?>> removeMessages(Context context, MailboxContext mailboxContext, String[] mailIds);

    Command<?, ?> loadThreadStatus(Context context, LoadMailsParams<Long> params, RequestInitiator initiator);

    /**
     * The legacy side returns an UnsupportedRequestCommand, and the composite always sends this
     * call to Tornado.
     */
    Command<?, ?> loadBatchStatus(Context context, LoadMailsParams<Long> params, RequestInitiator initiator);

    /**
     * Takes a MailboxProfile rather than a MailboxContext; the composite picks the transport by
     * the authenticator's state.
     */
    Command<?, ?> logoutProfile(Context context, MailboxProfile profile);
}

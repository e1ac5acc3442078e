/*
 * Builds one load command per attachment through the mailbox's transport and adds each to this
 * group, remembering which attachment each command serves. As each command reports,
 * onCommandResult stores its Result under the attachment's key, after copying the file when a save
 * directory was given, and counts down pendingCount; at zero the group ends OK with the map. A
 * copy failure or any non-OK result removes the remaining commands and ends the group. An empty
 * collection ends OK with an empty map straight from the constructor.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.utils.FileUtils;

/**
 * Downloads the attachments of a message one after another through the account's transport, and,
 * when a directory is given, copies each file there under the attachment's name (saving them for
 * the user). The result is OK with the files by attachment id (their name when they have no id);
 * the first download that fails ends the group with its status.
 */
public class AttachesDownloadCmd extends AuthorizedCommandImpl<Object> {

    /**
     * Keyed by identity rather than equals, so two commands whose params compare equal still map
     * to their own attachment.
     */
    private final Map<Command<?, ?>, AttachInformation> attachesByCommand = new IdentityHashMap<>();
    /**
     * Keyed by attachment id or, without one, full name; two attachments with the same key leave a
     * single entry, although each still counts down pendingCount.
     */
    private final Map<String, AttachRequest.Result> results = new HashMap<>();
    @Nullable
    private final String dirForSaving;
    /**
     * Starts at the number of attachments and drops by one per successful, saved download.
     */
    private int pendingCount;

    public AttachesDownloadCmd(Context context, MailboxContext mailboxContext, Collection<? extends AttachInformation> attaches,
                               String from, String msgId, @Nullable String dirForSaving,
                               @Nullable ProgressListener<ProgressHolder> listener) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        this.dirForSaving = dirForSaving;
        // Copied once so the commands built and the count taken come from the same snapshot of the
        // collection.
        List<AttachInformation> list = new ArrayList<AttachInformation>(attaches);
        for (final AttachInformation attach : list) {
            ProgressListener<AttachRequest.ProgressData> attachListener = listener == null ? null
                    : new AttachProgressListener(attach, listener);
            Command<?, ?> command = mailboxContext.getTransport().loadAttachment(context, mailboxContext, from, msgId,
                    attach, attachListener);
            attachesByCommand.put(command, attach);
            addCommand(command);
        }
        pendingCount = list.size();
        if (pendingCount == 0) {
            setResult(new CommandStatus.OK<>(results));
        }
    }

    @Nullable
    private static String getAttachId(AttachInformation attach) {
        // Only attachments that are Identifier have an id; the id's String.valueOf becomes the
        // key.
        return attach instanceof Identifier ? String.valueOf(((Identifier<?>) attach).getId()) : null;
    }

    /**
     * Called for each download that is not repeated after an authorization.
     */
    @Override
    protected void onCommandResult(Command<?, ?> command, Object result) {
        AttachInformation attach = attachesByCommand.get(command);
        // Results of commands this group did not create for an attachment are ignored.
        if (attach == null) {
            return;
        }
        // An OK that arrives after cancellation goes to the else branch, where
        // setResultIfNotCancelled is used.
        if (result instanceof CommandStatus.OK && !isCancelled()) {
            AttachRequest.Result loaded = (AttachRequest.Result) ((CommandStatus.OK<?>) result).getData();
            String key = getAttachId(attach) != null ? getAttachId(attach) : attach.getFullName();
            results.put(key, saveIfAsked(attach, loaded));
            // A null entry means the copy to the save directory failed, which ends the whole group
            // with a plain ERROR. Example: three attachments count 3, 2, 1, 0 and the third
            // success sets OK with all three entries.
            if (results.get(key) == null) {
                removeAllCommands();
                setResultIfNotCancelled(new CommandStatus.ERROR<>());
            } else if (--pendingCount == 0) {
                setResultIfNotCancelled(new CommandStatus.OK<>(results));
            }
        } else {
            removeAllCommands();
            // The failing command's own status is passed on when it is a CommandStatus, otherwise
            // a plain ERROR.
            setResultIfNotCancelled(result instanceof CommandStatus ? (CommandStatus<?>) result : new CommandStatus.ERROR<>());
        }
    }

    private AttachRequest.Result saveIfAsked(AttachInformation attach, AttachRequest.Result loaded) {
        if (dirForSaving == null) {
            return loaded;
        }
        // Only the last path element of the full name is used, so "a/b.txt" is saved as "b.txt"
        // inside dirForSaving.
        File target = new File(dirForSaving, new File(attach.getFullName()).getName());
        if (FileUtils.copyFile(loaded.getFile(), target)) {
            // The stored Result then points at the copy and its length, not at the downloaded
            // file.
            return new AttachRequest.Result(target, target.length());
        }
        return null;
    }

    /**
     * The bytes received of one attachment.
     */
    public static class ProgressHolder {
        private final String attachName;
        private final long downloadedBytes;
        private final long totalBytes;

        public ProgressHolder(String attachName, long downloadedBytes, long totalBytes) {
            this.attachName = attachName;
            this.downloadedBytes = downloadedBytes;
            this.totalBytes = totalBytes;
        }

        public String getAttachName() {
            return attachName;
        }

        public long getDownloadedBytes() {
            return downloadedBytes;
        }

        public long getTotalBytes() {
            return totalBytes;
        }
    }

    /**
     * Turns the byte count of one attachment into a ProgressHolder carrying the attachment's name
     * and its content length as the total.
     */
    private static class AttachProgressListener implements ProgressListener<AttachRequest.ProgressData> {
        private final AttachInformation attach;
        private final ProgressListener<ProgressHolder> listener;

        AttachProgressListener(AttachInformation attach, ProgressListener<ProgressHolder> listener) {
            this.attach = attach;
            this.listener = listener;
        }

        @Override
        public void updateProgress(AttachRequest.ProgressData progress) {
            listener.updateProgress(new ProgressHolder(attach.getFullName(), progress.getBytes(), attach.getContentLength()));
        }
    }
}
